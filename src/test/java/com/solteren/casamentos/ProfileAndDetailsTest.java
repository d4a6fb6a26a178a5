/*
 * Tests for two drawer screens. The details screen at position 6 shows the event's fields, or the
 * connection message when the server does not answer. The profile screen shows the account after a
 * Facebook-type login, takes a new avatar from the gallery and still shows an avatar after a
 * restart. Helpers read a TextView's text, the avatar bitmap, and open the profile through the
 * drawer.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteren.helpers.UserProfileHelper;
import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;

import java.io.File;

import org.junit.Test;

public class ProfileAndDetailsTest extends AppHost
{
	private static String text(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheEventOrTheConnectionMessage() throws Exception
	{
		storeLogin();
		startProcess();
		final MainActivity activity = launch();
		clickDrawer(activity, 6);
		// The event info arrives asynchronously, so the title is polled before the other fields
		// are read.
		Phone.waitFor(() -> text(activity, R.id.activity_next_events_title).equals("Casamento Ana e Rui"));
		assertEquals("2026-06-20 16:00", text(activity, R.id.activity_next_events_date));
		assertTrue(text(activity, R.id.activity_next_events_description).startsWith("Cerim\u00f3nia na Igreja"));
		assertEquals("38.7223, -9.1393", text(activity, R.id.activity_next_events_coordinates));

		server.answering = false;
		// Switching to another screen and back makes the details load again, this time against a
		// server that closes every connection.
		clickDrawer(activity, 1);
		clickDrawer(activity, 6);
		Phone.waitFor(() -> text(activity, R.id.activity_next_events_title).startsWith("Ocorreu um erro na liga\u00e7\u00e3o!"));
	}

	private static Bitmap avatar(MainActivity activity)
	{
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_profile_avatar_photo)).getDrawable();
		// Null when the avatar view has no drawable yet.
		return drawable == null ? null : drawable.getBitmap();
	}

	/** Opens the drawer, where the first action is "Ver Perfil", and taps it. */
	private static void openProfile(MainActivity activity)
	{
		final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		// The menu item is only clicked once the drawer has finished opening.
		Phone.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
		shadowOf(activity).clickMenuItem(R.id.sel_photo);
		Phone.waitFor(null);
	}

	@Test
	public void profileShowsTheUserAndTakesANewAvatar() throws Exception
	{
		// The account type "com.facebook" is what the profile below reports as "facebook".
		Phone.addAccount("marta@example.com", "com.facebook");
		Phone.installCameraAndGallery();
		MainActivity activity = launch();
		login(activity, "12", R.id.main_activity_facebook_login_button);
		openProfile(activity);
		assertEquals("marta", text(activity, R.id.edit_profile_activity_username_title));
		assertEquals("marta@example.com", text(activity, R.id.edit_profile_activity_email_title));
		assertEquals("tipo de conta: facebook", text(activity, R.id.edit_profile_activity_account_title));
		assertEquals("c\u00f3digo do evento: 12", text(activity, R.id.edit_profile_activity_event_title));

		activity.findViewById(R.id.edit_profile_avatar_photo).performClick();
		// Peeking leaves the request queued, so pickPhoto can still take it and answer it.
		Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Phone.pickPhoto(activity, photoFile(new File(System.getProperty("java.io.tmpdir"), "avatar.jpg"), 60, 60, Color.GREEN));
		// The wait ends once the server's record for the user holds an avatar value other than the
		// string "null".
		Phone.waitFor(() -> !server.users.get("marta@example.com").optString("avatar").equals("null"));
		// The delta is applied to the packed colour ints taken as numbers, which allows for JPEG
		// loss in the 60 by 60 green image.
		assertEquals(Color.GREEN, avatar(activity).getPixel(30, 30), 0x0a0a0a);
		// The stored profile has to come back as a Facebook account.
		UserProfileHelper stored = new UserProfileHelper(activity);
		stored.getProfile();
		assertTrue(stored.isFacebook());

		// after a restart the profile shows the stored avatar
		startProcess();
		final MainActivity restarted = launch();
		// After the restart the avatar loads asynchronously, so the test waits for it before
		// opening the profile.
		Phone.waitFor(() -> ContextSingleton.profileAvatar != null);
		openProfile(restarted);
		assertNotEquals(null, avatar(restarted));
	}
}
