/*
 * Adapter for the my-photos list, in which each item is a list of up to three file paths. getView
 * fills the row's three ImageViews from those paths, decoding each file toward 200 by 200 pixels,
 * and clears the slots the item does not fill.
 */
package com.solteren.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solteren.casamentos.R;

import java.util.ArrayList;

/**
 * A row for each list of up to three photo paths, shown as thumbnails.
 */
public class MyPhotosListViewAdapter extends ArrayAdapter<ArrayList<String>>
{
	/**
	 * The order of these ids matches the order of paths in an item: path i goes to PHOTO_VIEWS[i].
	 */
	private static final int[] PHOTO_VIEWS = { R.id.activity_my_photos_list_item_photo_1,
			R.id.activity_my_photos_list_item_photo_2, R.id.activity_my_photos_list_item_photo_3 };

	private Activity mContext;

	public MyPhotosListViewAdapter(Activity context, ArrayList<ArrayList<String>> photosPaths)
	{
		super(context, R.layout.activity_my_photos_list_item, photosPaths);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null) {
			rowView = mContext.getLayoutInflater().inflate(R.layout.activity_my_photos_list_item, parent, false);
		}

		ArrayList<String> paths = getItem(position);
		for (int i = 0; i < PHOTO_VIEWS.length; i++) {
			ImageView photoView = (ImageView) rowView.findViewById(PHOTO_VIEWS[i]);
			// Slots past the item's size get null, so a recycled row keeps no photos from its
			// earlier item; for a last row of one path, the second and third views are cleared.
			photoView.setImageBitmap(i < paths.size() ? PhotosHelper.decodeSampledBitmapFromUri(paths.get(i), 200, 200) : null);
		}
		return rowView;
	}
}
