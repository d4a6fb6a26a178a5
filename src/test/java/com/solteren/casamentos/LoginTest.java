/*
 * Tests the login screen and the two provider logins. Each login test adds a device account of the
 * provider's type, launches MainActivity and logs in with event code 12, which the test server
 * knows. It then checks registration on the server, the stored profile, the drawer and the first
 * view. Other tests cover logout, a wrong code or a missing account, and the start of a returning
 * user.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solteren.helpers.UserProfileHelper;
import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppHost
{
	@Test
	public void startShowsTheLoginScreenWithoutMenus()
	{
		MainActivity activity = launch();
		assertTrue(activity.findViewById(R.id.main_activity_event_code).isShown());
		assertTrue(activity.findViewById(R.id.main_activity_facebook_login_button).isShown());
		assertTrue(activity.findViewById(R.id.main_activity_gmail_login_button).isShown());
		// Before login the action bar is hidden and the drawer is locked closed, so no menu can be
		// reached.
		assertFalse(activity.getSupportActionBar().isShowing());
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(activity.findViewById(R.id.left_drawer)));
	}

	@Test
	public void googleLoginRegistersTheUserAndOpensMyPhotos() throws Exception
	{
		// The Google login uses the first com.google account; the part of its name before the at
		// sign becomes the username checked below.
		Phone.addAccount("rui@gmail.com", "com.google");
		MainActivity activity = launch();
		login(activity, "12", R.id.main_activity_gmail_login_button);
		Phone.waitFor(() -> server.users.containsKey("rui@gmail.com"));
		assertTrue(activity.getSupportActionBar().isShowing());
		// A login opens the drawer; closing it shows My Photos, titled "Minhas Fotos".
		closeDrawer(activity);
		assertTrue(activity.findViewById(R.id.activity_layout_my_photos_list_view).isShown());
		assertEquals("Minhas Fotos", title(activity));
		UserProfileHelper user = new UserProfileHelper(activity);
		user.getProfile();
		assertEquals("rui", user.getUsername());
		assertTrue(user.isGoogle());
		// The event id is set while the login checks the code.
		assertEquals("12", ContextSingleton.CURRENT_EVENT_ID);
	}

	@Test
	public void facebookLoginAndLogout() throws Exception
	{
		Phone.addAccount("marta@example.com", "com.facebook");
		MainActivity activity = launch();
		login(activity, "12", R.id.main_activity_facebook_login_button);
		Phone.waitFor(() -> server.users.containsKey("marta@example.com"));
		closeDrawer(activity);
		assertEquals("Minhas Fotos", title(activity));

		// "Sair"
		View quit = ((android.widget.ListView) activity.findViewById(R.id.left_drawer)).getChildAt(8);
		((android.widget.ListView) activity.findViewById(R.id.left_drawer)).performItemClick(quit, 8, 8);
		Phone.waitFor(() -> !loggedIn());
		assertTrue(activity.findViewById(R.id.main_activity_event_code).isShown());
		assertFalse(activity.getSupportActionBar().isShowing());
	}

	@Test
	public void wrongCodeOrNoAccountIsRefused() throws Exception
	{
		Phone.addAccount("rui@gmail.com", "com.google");
		MainActivity activity = launch();
		// Code 99 is not an event on the server, so the login activity cancels and a toast reports
		// a wrong code.
		login(activity, "99", R.id.main_activity_gmail_login_button);
		assertEquals("C\u00f3digo de evento errado. Tente novamente.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Code 12 is valid, but there is no com.facebook account, so this login cancels too, with
		// the same toast.
		login(activity, "12", R.id.main_activity_facebook_login_button);
		assertEquals("C\u00f3digo de evento errado. Tente novamente.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.main_activity_event_code).isShown());
		// Neither attempt registered anyone on the server.
		assertTrue(server.users.isEmpty());
	}

	@Test
	public void returningUserStartsOnMyPhotos() throws Exception
	{
		// A stored login and a fresh process open straight onto My Photos, with no login screen.
		storeLogin();
		startProcess();
		MainActivity activity = launch();
		assertTrue(activity.findViewById(R.id.activity_layout_my_photos_list_view).isShown());
		assertEquals("Minhas Fotos", title(activity));
		assertTrue(activity.getSupportActionBar().isShowing());
	}
}
