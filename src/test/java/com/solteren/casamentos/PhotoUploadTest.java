/*
 * Tests that take or pick a photo through Phone's camera and gallery, open TakePictureActivity
 * with the intent MainActivity then starts, apply filters, submit, and check the toast and what
 * ApiServer stored. Photos come from landscapePhoto, a 400 by 240 JPEG tagged to be turned, so the
 * app has to rotate it to portrait. submit types the comment, taps send and waits for the first
 * toast that is not a progress message. The results are read from server.photos, from the event
 * folder on disk and from the friends list in the drawer.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PhotoUploadTest extends AppHost
{
	/**
	 * A clearly non-grey colour, red 200, green 60, blue 30, so grey() is false until the
	 * greyscale filter runs.
	 */
	private static final int COLOUR = Color.rgb(200, 60, 30);

	private MainActivity start() throws Exception
	{
		storeLogin();
		startProcess();
		Phone.installCameraAndGallery();
		return launch();
	}

	/** A landscape JPEG whose EXIF says to turn it a quarter right, as cameras write it. */
	private static File landscapePhoto(String name) throws Exception
	{
		File file = photoFile(new File(System.getProperty("java.io.tmpdir"), name), 400, 240, COLOUR);
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		// saveAttributes rewrites the file in place, so the orientation tag is written before the
		// file is returned.
		exif.saveAttributes();
		return file;
	}

	private static TakePictureActivity takePicture(MainActivity activity) throws Exception
	{
		shadowOf(activity).clickMenuItem(R.id.take_photo);
		// takePhoto copies the JPEG to the EXTRA_OUTPUT URI of the camera request and answers
		// RESULT_OK, after which MainActivity starts TakePictureActivity.
		Phone.takePhoto(activity, landscapePhoto("camera.jpg"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(TakePictureActivity.class, intent).setup().get();
	}

	/** The colour shown in the middle of the view. */
	private static int shown(View view)
	{
		// The view must already be laid out, because Bitmap.createBitmap throws for a width or
		// height of zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static void submit(TakePictureActivity picture, String comment)
	{
		((EditText) picture.findViewById(R.id.activity_take_picture_comment_textView)).setText(comment);
		picture.findViewById(R.id.activity_take_picture_submit_button).performClick();
		// The reset comes after the click, so a toast raised during the click is dropped, and the
		// wait accepts the first later toast that does not start with "A enviar".
		ShadowToast.reset();
		Phone.waitFor(() -> ShadowToast.shownToastCount() > 0 && !ShadowToast.getTextOfLatestToast().startsWith("A enviar"));
	}

	private static boolean grey(int colour)
	{
		// Grey means equal channels: COLOUR, with channels 200, 60 and 30, fails, while any
		// greyscale pixel passes.
		return Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour);
	}

	@Test
	public void capturedPhotoIsTurnedFilteredAndUploaded() throws Exception
	{
		MainActivity activity = start();
		TakePictureActivity picture = takePicture(activity);
		Bitmap shownPhoto = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) picture
				.findViewById(R.id.activity_take_picture_captured)).getDrawable()).getBitmap();
		// A 400 by 240 file shown taller than wide proves the EXIF rotation was applied.
		assertTrue(shownPhoto.getHeight() > shownPhoto.getWidth());

		View captured = picture.findViewById(R.id.activity_take_picture_captured);
		int original = shown(captured);
		for (int filter : new int[] { R.id.activity_take_picture_filter_sepia_old, R.id.activity_take_picture_filter_sepia_red_tone,
				R.id.activity_take_picture_filter_green_tone, R.id.activity_take_picture_filter_sepia_toning,
				R.id.activity_take_picture_filter_greyscale }) {
			picture.findViewById(filter).performClick();
			// Each filter is compared with the unfiltered colour, not with the previous filter.
			// Greyscale comes last, so the check after the loop sees its result.
			assertNotEquals(original, shown(captured));
		}
		assertTrue(grey(shown(captured)));

		submit(picture, "Que festa!");
		assertEquals("Foto enviada com sucesso!", ShadowToast.getTextOfLatestToast());
		JSONObject photo = server.photos.get(0);
		assertEquals("Que festa!", photo.getString("title"));
		assertEquals("12", photo.getString("eventId"));
		// The high-resolution upload must also be portrait and grey, so the app sent the rotated
		// and filtered bitmap and not the raw file.
		byte[] high = Base64.decode(photo.getString("photo_high"), Base64.DEFAULT);
		Bitmap uploaded = BitmapFactory.decodeByteArray(high, 0, high.length);
		assertTrue(uploaded.getHeight() > uploaded.getWidth());
		assertTrue(grey(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)));

		// the captured file then holds the filtered copy
		final File[] saved = eventFolder("Casamento_Ana_e_Rui__12").listFiles();
		assertEquals(1, saved.length);
		// The saved file is polled rather than read once, since decodeFile gives null until a
		// complete image is there.
		Phone.waitFor(() -> {
			Bitmap savedPhoto = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
			return savedPhoto != null && grey(savedPhoto.getPixel(savedPhoto.getWidth() / 2, savedPhoto.getHeight() / 2));
		});

		clickDrawer(activity, 2);
		final ListView friends = (ListView) activity.findViewById(R.id.activity_layout_my_event_photos_list_view);
		// The upload then appears as the only entry in the friends list.
		Phone.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
	}

	@Test
	public void capturedPhotoArrivesWhenTheActivityWasRecreatedMeanwhile() throws Exception
	{
		storeLogin();
		startProcess();
		Phone.installCameraAndGallery();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.waitFor(() -> ContextSingleton.serviceIsBound);
		shadowOf(controller.get()).clickMenuItem(R.id.take_photo);
		// Recreating between the camera request and its answer checks that the pending capture
		// survives a new activity instance.
		controller.recreate();
		Phone.takePhoto(controller.get(), landscapePhoto("camera.jpg"));
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		// The name passed on must be the one file in the event folder, the one the camera wrote
		// into.
		assertEquals(eventFolder("Casamento_Ana_e_Rui__12").list()[0], intent.getStringExtra("capturedImageName"));
		TakePictureActivity picture = Robolectric.buildActivity(TakePictureActivity.class, intent).setup().get();
		assertTrue(((android.widget.ImageView) picture.findViewById(R.id.activity_take_picture_captured)).getDrawable() != null);
	}

	@Test
	public void tooBigPhotoAndServerErrorAreReported() throws Exception
	{
		MainActivity activity = start();
		// With a limit of 10 characters, any real photo is refused with status 2 and HTTP 500.
		server.maxPhotoLength = 10;
		submit(takePicture(activity), "");
		assertEquals("Foto demasiado grande. Escolha outra imagem.", ShadowToast.getTextOfLatestToast());

		// ApiServer refuses uploads for an event id missing from its events (status 1, HTTP 400),
		// and the app reports that with the connection message.
		ContextSingleton.CURRENT_EVENT_ID = "99";
		submit(takePicture(activity), "");
		assertEquals("Ocorreu um erro na liga\u00e7\u00e3o! Verifique a internet.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.photos.isEmpty());

		// no answer at all
		server.answering = false;
		submit(takePicture(activity), "");
		assertEquals("Ocorreu um erro na liga\u00e7\u00e3o! Verifique a internet.", ShadowToast.getTextOfLatestToast());
		// After a failed upload the service must no longer count as running.
		assertFalse(ContextSingleton.service.mRunning);
	}

	@Test
	public void galleryPhotoIsUploaded() throws Exception
	{
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.sel_photo);
		// pickPhoto answers with a content URI whose last segment indexes Phone's gallery list,
		// and MediaProvider resolves it to the file path.
		Phone.pickPhoto(activity, landscapePhoto("gallery.jpg"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TakePictureActivity picture = Robolectric.buildActivity(TakePictureActivity.class, intent).setup().get();
		submit(picture, "Da galeria");
		assertEquals("Foto enviada com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals("Da galeria", server.photos.get(0).getString("title"));
	}
}
