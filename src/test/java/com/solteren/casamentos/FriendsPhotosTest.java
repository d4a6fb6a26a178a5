/*
 * Tests the friends' photos view against the test server. openFriendsPhotos starts a returning
 * user, registers them, uploads generated photos one at a time through the service and opens
 * drawer row 2. The tests check pages of ten with more loaded on scrolling, the empty and offline
 * messages, the full-screen view with like and flag, the list when the server stops answering, and
 * recycled rows showing their own photo.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsPhotosTest extends AppHost
{
	private MainActivity openFriendsPhotos(int photos) throws Exception
	{
		// storeLogin followed by startProcess gives a process that starts already logged in.
		storeLogin();
		startProcess();
		MainActivity activity = launch();
		// Registers the stored user on the server, as a login would.
		ContextSingleton.service.registerUser("ana@example.com", "ana", "null");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < photos; i++) {
			// Each photo gets its own colour, so the uploads differ.
			bitmap.eraseColor(Color.rgb(10 * i, 100, 200));
			ContextSingleton.service.uploadPhoto(bitmap, bitmap, "foto " + i, 0, false);
			final int uploaded = i + 1;
			// Each upload must reach the server and the service must go idle before the next
			// starts, so photo i sits at server index i.
			Phone.waitFor(() -> server.photos.size() == uploaded && !ContextSingleton.service.mRunning);
		}
		Phone.waitFor(null);
		// Row 2 of the drawer is the friends' photos view, titled "Fotos Amigos".
		clickDrawer(activity, 2);
		return activity;
	}

	private static ListView list(MainActivity activity)
	{
		return (ListView) activity.findViewById(R.id.activity_layout_my_event_photos_list_view);
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesOfTenNewestFirstAndMoreOnScrolling() throws Exception
	{
		final MainActivity activity = openFriendsPhotos(15);
		Phone.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 10);
		assertEquals("Fotos Amigos", title(activity));
		View first = list(activity).getChildAt(0);
		assertEquals("ana", text(first, R.id.activity_my_event_photos_list_username));
		// Newest first: the last upload, "foto 14", is the top row.
		assertEquals("foto 14", text(first, R.id.activity_my_event_photos_comment));
		// The row shows the server's date string without its first five characters.
		assertEquals(server.photos.get(14).getString("date").substring(5), text(first, R.id.activity_my_event_photos_date));

		// Selecting item 9 brings the end of the list into view, so the scroll listener asks for
		// the next page, which holds the other five.
		list(activity).setSelection(9);
		Phone.waitFor(() -> list(activity).getAdapter().getCount() == 15);
		// The extra wait lets any further load finish, so the check shows that nothing beyond 15
		// was added.
		Phone.waitFor(null);
		assertEquals(15, list(activity).getAdapter().getCount());
	}

	@Test
	public void emptyEventAndNoConnectionHaveTheirMessages() throws Exception
	{
		MainActivity activity = openFriendsPhotos(0);
		Phone.waitFor(() -> text(activity, R.id.activity_layout_my_event_photos_total).startsWith("Ainda n\u00e3o h\u00e1 fotos"));

		// With the server silent, leaving and reopening the view fetches again and shows the
		// connection-error text.
		server.answering = false;
		clickDrawer(activity, 1);
		clickDrawer(activity, 2);
		Phone.waitFor(() -> text(activity, R.id.activity_layout_my_event_photos_total).startsWith("Ocorreu um erro na liga\u00e7\u00e3o!"));
	}

	private static String text(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void openPhoto(MainActivity activity, int position)
	{
		final ImageView photo = (ImageView) list(activity).getChildAt(position).findViewById(R.id.activity_my_event_photos_photo);
		// The row's photo id is set as its tag; the tap reads it to open the photo.
		Phone.waitFor(() -> photo.getTag() != null);
		photo.performClick();
		final View overlay = activity.findViewById(R.id.activity_fullscreen_overlay_layout);
		// Opening shows the overlay and a loading dialog; both conditions together mean the load
		// has finished.
		Phone.waitFor(() -> overlay.isShown() && !ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fullScreenPhotoLikeAndFlag() throws Exception
	{
		final MainActivity activity = openFriendsPhotos(3);
		Phone.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 3);

		openPhoto(activity, 0);
		assertEquals("foto 2", text(activity, R.id.activity_fullscreen_photo_comment));
		assertEquals("0 likes", text(activity, R.id.activity_fullscreen_photo_likes));
		assertFalse(list(activity).isShown());
		// Back while a photo is full screen leaves nothing and only shows a hint toast.
		activity.onBackPressed();
		assertEquals("Toque na imagem para voltar", ShadowToast.getTextOfLatestToast());

		// The count changes at once on screen and both rating buttons hide; the server's count
		// follows later, hence the wait.
		activity.findViewById(R.id.like_button).performClick();
		assertEquals("1 like", text(activity, R.id.activity_fullscreen_photo_likes));
		assertFalse(activity.findViewById(R.id.like_button).isShown());
		assertFalse(activity.findViewById(R.id.unlike_button).isShown());
		// Row 0 of three newest-first rows is server index 2, "foto 2".
		final JSONObject liked = server.photos.get(2);
		Phone.waitFor(() -> liked.optInt("likes") == 1);

		// Tapping the overlay closes the full-screen view and shows the list again.
		activity.findViewById(R.id.activity_fullscreen_overlay_layout).performClick();
		assertTrue(list(activity).isShown());

		// three users flag the second photo; the third flag removes it
		openPhoto(activity, 1);
		// The unlike button flags the photo once the confirmation dialog's positive button is
		// pressed.
		activity.findViewById(R.id.unlike_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final JSONObject flagged = server.photos.get(1);
		Phone.waitFor(() -> flagged.optInt("flags") == 1);
		// Two more flags come from other user ids sent straight through the service; the value -1
		// raises the server's flag count, as the waits show.
		ContextSingleton.profileUserId = "rui@example.com";
		ContextSingleton.service.makeLikeOnPhoto(flagged.getString("photoId"), -1);
		Phone.waitFor(() -> flagged.optInt("flags") == 2);
		ContextSingleton.profileUserId = "joao@example.com";
		ContextSingleton.service.makeLikeOnPhoto(flagged.getString("photoId"), -1);
		// After the third flag the server drops the photo, leaving two.
		Phone.waitFor(() -> server.photos.size() == 2 && !server.photos.contains(flagged));
	}

	@Test
	public void serverStoppingWhileBrowsingLeavesTheListAsItIs() throws Exception
	{
		final MainActivity activity = openFriendsPhotos(15);
		Phone.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 10);
		final View overlay = activity.findViewById(R.id.activity_fullscreen_overlay_layout);
		final ImageView photo = (ImageView) list(activity).getChildAt(0).findViewById(R.id.activity_my_event_photos_photo);
		Phone.waitFor(() -> photo.getTag() != null);
		// The row's photo is bound before the server stops answering.
		server.answering = false;

		// With no answer, the tap's loading dialog closes and the overlay stays hidden.
		photo.performClick();
		Phone.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		assertFalse(overlay.isShown());

		server.answering = true;
		openPhoto(activity, 0);
		assertEquals("foto 14", text(activity, R.id.activity_fullscreen_photo_comment));
		overlay.performClick();

		server.answering = false;
		// Scrolling to the end while the server is silent hides the total view and keeps the ten
		// rows already loaded.
		list(activity).setSelection(9);
		Phone.waitFor(() -> !activity.findViewById(R.id.activity_layout_my_event_photos_total).isShown());
		assertEquals(10, list(activity).getAdapter().getCount());
	}

	@Test
	public void recycledRowShowsItsOwnPhotoAndTapsOpenIt() throws Exception
	{
		final MainActivity activity = openFriendsPhotos(2);
		// a large photo, slow to decode, comes in and "Fotos Amigos" refreshes
		ContextSingleton.service.uploadPhoto(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888), "grande", 0, false);
		Phone.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 3);
		Phone.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		Adapter adapter = list(activity).getAdapter();

		// the list reuses the large photo's row for the next one, before the large one is decoded
		View row = adapter.getView(0, null, list(activity));
		ImageView avatar = (ImageView) row.findViewById(R.id.activity_my_event_photos_list_user_icon);
		// A stray avatar image is set here; binding the row again must clear it.
		avatar.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		adapter.getView(1, row, list(activity));
		Phone.waitFor(null);
		ImageView photo = (ImageView) row.findViewById(R.id.activity_my_event_photos_photo);
		// The recycled row ends up tagged and drawn with photo 1, 40 pixels wide, not with the
		// large one.
		assertEquals(server.photos.get(1).getString("photoId"), photo.getTag());
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		assertNull(avatar.getDrawable());

		// a photo tapped before it is decoded opens
		adapter.getView(2, null, list(activity)).findViewById(R.id.activity_my_event_photos_photo).performClick();
		final View overlay = activity.findViewById(R.id.activity_fullscreen_overlay_layout);
		Phone.waitFor(() -> overlay.isShown() && !ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("foto 0", text(activity, R.id.activity_fullscreen_photo_comment));
	}
}
