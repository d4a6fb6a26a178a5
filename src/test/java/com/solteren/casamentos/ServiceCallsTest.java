/*
 * Calls PhotosLocalService directly, without any screen, and waits until ApiServer has answered
 * each call with status 0. The upload runs first, so there is a photo id to ask about. containsAll
 * ignores the order and repeats of the answered list.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;

import org.junit.Test;

public class ServiceCallsTest extends AppHost
{
	@Test
	public void eventInfoPhotosAndLikeCallsAreAnswered() throws Exception
	{
		ContextSingleton.CURRENT_EVENT_ID = "12";
		ContextSingleton.profileUserId = "ana@example.com";
		service.uploadPhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "x", 0, false);
		Phone.waitFor(() -> server.photos.size() == 1);
		service.getEventInfo();
		service.getEventPhotos();
		service.getLikeOnPhoto(server.photos.get(0).getString("photoId"));
		Phone.waitFor(() -> server.answered.containsAll(java.util.Arrays.asList("event", "download", "get_like")));
		assertFalse(service.verifyIfEventExists("99"));
	}
}
