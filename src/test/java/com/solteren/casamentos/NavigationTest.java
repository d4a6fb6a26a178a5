/*
 * Robolectric tests that drive MainActivity and the screens it opens through clicks, swipes,
 * drawer taps and lifecycle steps, then check dialogs, started intents, titles and shown views.
 * Each test sets its state through the AppHost helpers and then calls Phone.waitFor, which runs
 * the main looper and draws frames until a condition holds, because the app finishes much of its
 * work asynchronously. Dialogs and toasts are read from Robolectric's static shadow records, so a
 * test resets them wherever an older entry would hide the one it means to check.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppHost
{
	@Test
	public void noConnectionOffersWifi() throws Exception
	{
		// Phone.setWifi(false) leaves no active network, so launching alone is enough to raise the
		// Wi-Fi prompt.
		Phone.setWifi(false);
		MainActivity activity = launch();
		assertEquals("Deseja ligar o Wi-Fi?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Without this reset, the getLatestAlertDialog below could return the dialog from launch
		// instead of the one the login click raises.
		ShadowAlertDialog.reset();

		activity.findViewById(R.id.main_activity_gmail_login_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja ligar o Wi-Fi?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A null condition only runs the looper for about 300 ms, which gives the button's handler
		// time to record the settings activity it starts.
		Phone.waitFor(null);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/**
	 * The colour of the page the switcher was last given. Robolectric's ViewAnimator shadow keeps
	 * its own displayed index, so there ImageSwitcher always fills getNextView().
	 */
	private static int tutorialColour(ImageSwitcher switcher)
	{
		// The pixel is read from the drawable's bitmap and not from the drawn view, so this works
		// without the switcher being laid out.
		return ((BitmapDrawable) ((ImageView) switcher.getNextView()).getDrawable()).getBitmap().getPixel(5, 5);
	}

	/**
	 * Sends a down and an up at y 100, 10 ms apart. The tests use 400 to 100, a leftward move, to
	 * go forward a page and 100 to 400 to go back.
	 */
	private static void swipe(android.app.Activity activity, float from, float to)
	{
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void learnMoreSwipesThroughTheTutorialAndLogsOutOnReturn() throws Exception
	{
		MainActivity activity = launch();
		activity.findViewById(R.id.main_activity_learn).performClick();
		LearnMoreActivity learn = (LearnMoreActivity) Phone.launchStarted(activity);
		assertTrue((learn.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		ImageSwitcher switcher = (ImageSwitcher) learn.findViewById(R.id.tutorial_image);
		int first = tutorialColour(switcher);
		swipe(learn, 400, 100);
		int second = tutorialColour(switcher);
		assertTrue(first != second);
		// The check below holds only if the fourth forward swipe is ignored: pages go 0, 1, 2, 3,
		// stay at 3, and two backward swipes land on page 1, the second.
		swipe(learn, 400, 100);
		swipe(learn, 400, 100);
		swipe(learn, 400, 100); // past the last page
		int last = tutorialColour(switcher);
		swipe(learn, 100, 400);
		swipe(learn, 100, 400);
		assertEquals(second, tutorialColour(switcher));
		assertTrue(last != second);

		// The login is stored just before leaving, so the wait below can only pass if returning
		// from the tutorial clears it.
		storeLogin();
		shadowOf(learn).clickMenuItem(android.R.id.home);
		// returnResult first waits for the tutorial to finish, then hands its result code and
		// intent to MainActivity.
		Phone.returnResult(activity, learn);
		Phone.waitFor(() -> !loggedIn());
	}

	@Test
	public void termsOpenInTheBrowser()
	{
		MainActivity activity = launch();
		activity.findViewById(R.id.main_activity_terms).performClick();
		// The link leaves the app through ACTION_VIEW, so the test reads the intent the shadow
		// recorded instead of starting a browser.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.photo-app.example/termos", intent.getDataString());
	}

	private static int background(MainActivity activity, int position)
	{
		// getChildAt counts visible rows, so this matches a drawer position only while the list is
		// scrolled to its top and the row is on screen.
		return ((ColorDrawable) ((ListView) activity.findViewById(R.id.left_drawer)).getChildAt(position).getBackground()).getColor();
	}

	@Test
	public void drawerViewsTitlesAndBack() throws Exception
	{
		storeLogin();
		startProcess();
		MainActivity activity = launch();
		int selected = activity.getResources().getColor(R.color.drawer_menu_division);

		clickDrawer(activity, 2);
		// The title is only checked after the latest dialog from the switch has closed.
		Phone.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("Fotos Amigos", title(activity));
		assertTrue(activity.findViewById(R.id.activity_layout_my_event_photos_list_view).isShown());
		assertEquals(selected, background(activity, 2));
		clickDrawer(activity, 5);
		assertEquals("Outros Eventos", title(activity));
		assertTrue(activity.findViewById(R.id.my_events_activity_list).isShown());
		assertEquals(selected, background(activity, 5));
		// The earlier row has to lose the highlight once another row is selected.
		assertFalse(selected == background(activity, 2));
		clickDrawer(activity, 6);
		assertEquals("Detalhes", title(activity));
		assertTrue(activity.findViewById(R.id.activity_next_events_title).isShown());

		activity.onBackPressed();
		Phone.waitFor(null);
		// Back from a drawer screen returns to "Minhas Fotos", not to the screen opened before it.
		assertEquals("Minhas Fotos", title(activity));
		assertTrue(activity.findViewById(R.id.activity_layout_my_photos_list_view).isShown());

		// back on "Minhas Fotos" asks first while an upload runs, then leaves
		ContextSingleton.service.mRunning = true;
		activity.onBackPressed();
		// While mRunning is true, back must only raise the confirmation and leave the task where
		// it is.
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(null);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void recreatedOrBackgroundActivityKeepsItsDrawerAndTakesUploads() throws Exception
	{
		storeLogin();
		startProcess();
		// A controller is used instead of launch() so the test can recreate, pause and resume the
		// same activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.waitFor(() -> ContextSingleton.serviceIsBound);

		// turning the phone builds the activity again
		controller.recreate();
		final MainActivity activity = controller.get();
		Phone.waitFor(null);
		// After recreation the drawer must still hold its 9 entries.
		assertEquals(9, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		clickDrawer(activity, 2);
		Phone.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());

		// an upload ends while the app is in the background on "Fotos Amigos"
		controller.pause().saveInstanceState(new Bundle()).stop();
		ShadowToast.reset();
		// Small bitmaps are enough, because only the upload path and its toast are checked; they
		// stay far below the server's 2000000-character limit.
		ContextSingleton.service.uploadPhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "x", 0, false);
		Phone.waitFor(() -> "Foto enviada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

		controller.start().resume();
		// The list view or its adapter may not exist yet while the activity resumes, so both are
		// null-checked on each poll.
		Phone.waitFor(() -> {
			ListView friends = (ListView) activity.findViewById(R.id.activity_layout_my_event_photos_list_view);
			return friends != null && friends.getAdapter() != null && friends.getAdapter().getCount() == 1;
		});
	}
}
