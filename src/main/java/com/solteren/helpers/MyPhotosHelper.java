package com.solteren.helpers;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solteren.casamentos.R;
import com.solteren.utils.ContextSingleton;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the photos of the current event's folder, three to a row, with their total.
 */
public class MyPhotosHelper
{
	private Activity mContext;

	public MyPhotosHelper(Activity activity)
	{
		mContext = activity;
	}

	public void fetchPicturesFromEvent(LayoutInflater inflater, ViewGroup container, ListView listView)
	{
		// Folder where the camera saves the photos of the current event
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ PhotosHelper.ROOT_PATH + (ContextSingleton.CURRENT_EVENT_DESCRIPTION + "__" + ContextSingleton.CURRENT_EVENT_ID).replaceAll(" ", "_"));
		File[] pics = directory.isDirectory() ? PhotosHelper.getAllPictures(directory.getAbsolutePath()) : new File[0];

		// Rows of three paths, the last row holding what is left
		int photosPerRow = 3;
		ArrayList<String> photosPaths = new ArrayList<String>(photosPerRow);
		ArrayList<ArrayList<String>> setPhotosPaths = new ArrayList<ArrayList<String>>();
		int counter = 1;
		for (File pic : pics) {
			photosPaths.add(pic.getAbsolutePath());
			if (counter % photosPerRow == 0 || counter == pics.length) {
				setPhotosPaths.add(photosPaths);
				photosPaths = new ArrayList<String>(photosPerRow);
			}
			counter++;
		}

		// The fragment's view is not attached yet, so the total is looked up from the list's root
		TextView totalTextView = (TextView) listView.getRootView().findViewById(R.id.activity_layout_my_event_photos_total);
		totalTextView.setText(String.valueOf(pics.length));

		listView.setAdapter(new MyPhotosListViewAdapter(mContext, setPhotosPaths));
	}
}
