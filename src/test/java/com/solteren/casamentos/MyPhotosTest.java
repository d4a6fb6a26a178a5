/*
 * Tests the views built from local photo folders: My Photos on the current event's folder, the
 * case with no folder, and Other Events with its gallery. Each test writes JPEG files into event
 * folders first, then stores a login and restarts the process, so the app opens on My Photos for
 * event 12.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPhotosTest extends AppHost
{
	@Test
	public void myPhotosShowsTheEventFolderInRowsOfThree() throws Exception
	{
		// Seven photos in the current event's folder, whose name is the description with
		// underscores plus "__12", make rows of 3, 3 and 1.
		for (int i = 0; i < 7; i++)
			photoFile(new File(eventFolder("Casamento_Ana_e_Rui__12"), "c" + i + ".jpg"), 40, 30, Color.RED);
		storeLogin();
		startProcess();
		MainActivity activity = launch();

		ListView list = (ListView) activity.findViewById(R.id.activity_layout_my_photos_list_view);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(3, ((ArrayList<?>) list.getAdapter().getItem(1)).size());
		assertEquals(1, ((ArrayList<?>) list.getAdapter().getItem(2)).size());
		assertEquals("7", ((TextView) activity.findViewById(R.id.activity_layout_my_event_photos_total)).getText().toString());
	}

	@Test
	public void noFolderYetShowsNoPhotos() throws Exception
	{
		storeLogin();
		startProcess();
		MainActivity activity = launch();
		// With no folder the helper uses an empty array, giving no rows and a total of 0.
		assertEquals(0, ((ListView) activity.findViewById(R.id.activity_layout_my_photos_list_view)).getAdapter().getCount());
		assertEquals("0", ((TextView) activity.findViewById(R.id.activity_layout_my_event_photos_total)).getText().toString());

		// Drawer row 5 is Other Events; with no folders its list is empty too.
		clickDrawer(activity, 5);
		assertEquals(0, ((ListView) activity.findViewById(R.id.my_events_activity_list)).getAdapter().getCount());
	}

	@Test
	public void otherEventsListsTheFoldersNewestFirstAndOpensTheirGallery() throws Exception
	{
		File older = eventFolder("Casamento_Marta_e_Joao__27");
		for (int i = 0; i < 4; i++)
			photoFile(new File(older, "c" + i + ".jpg"), 40, 30, Color.BLUE);
		// Dating the older folder a day back puts it second in the newest-first list.
		older.setLastModified(System.currentTimeMillis() - 86400000L);
		photoFile(new File(eventFolder("Casamento_Ana_e_Rui__12"), "c0.jpg"), 40, 30, Color.RED);
		storeLogin();
		startProcess();
		MainActivity activity = launch();

		clickDrawer(activity, 5);
		assertEquals("Outros Eventos", title(activity));
		ListView events = (ListView) activity.findViewById(R.id.my_events_activity_list);
		assertEquals(2, events.getAdapter().getCount());
		// Row names come from the folder names, with the id removed and underscores turned to
		// spaces.
		assertEquals("Casamento Ana e Rui", ((TextView) events.getChildAt(0).findViewById(R.id.activity_all_my_events_list_item_name)).getText().toString());
		assertEquals("Casamento Marta e Joao", ((TextView) events.getChildAt(1).findViewById(R.id.activity_all_my_events_list_item_name)).getText().toString());

		// Tapping the second row starts the gallery with that folder's absolute path.
		events.performItemClick(events.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(older.getAbsolutePath(), intent.getStringExtra("photosPath"));
		Activity gallery = Robolectric.buildActivity(PastEventsGalleryActivity.class, intent).setup().get();
		// The gallery groups the folder's four photos into two rows, 3 and 1, and shows a total of
		// 4.
		assertEquals(2, ((ListView) gallery.findViewById(R.id.activity_layout_my_photos_list_view)).getAdapter().getCount());
		assertEquals("4", ((TextView) gallery.findViewById(R.id.activity_layout_my_event_photos_total)).getText().toString());
		// The home button finishes the gallery.
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		assertTrue(gallery.isFinishing());
	}
}
