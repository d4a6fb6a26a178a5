/*
 * Builds the list of past-event folders. fetchPhotosFromPastEvents takes the folder array from
 * PhotosHelper once. An ArrayAdapter draws each row from that array, and the click listener reads
 * the same array by position to open the gallery activity for the folder. Each row shows the
 * picture PhotosHelper.getPicture returns for its folder, decoded toward 160 by 160 pixels, and
 * the event name recovered from the folder's name.
 */
package com.solteren.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solteren.casamentos.PastEventsGalleryActivity;
import com.solteren.casamentos.R;

import java.io.File;

/**
 * Lists the folders of the events the user took photos in, newest first, each with its first
 * photo and the event's name; a tap opens the event's gallery.
 */
public class AllMyEventsPhotosHelper
{
	private Activity mContext;

	public AllMyEventsPhotosHelper(Activity activity)
	{
		mContext = activity;
	}

	public void fetchPhotosFromPastEvents(ListView listView)
	{
		// The array is held in a final local, so the adapter and the click listener index the same
		// snapshot; folders made later show only when this method runs again.
		final File[] folders = PhotosHelper.getAllEventsFolders();

		listView.setAdapter(new ArrayAdapter<File>(mContext, R.layout.activity_all_my_events_list_item, folders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View rowView = convertView;
				// A recycled row is reused when the list offers one, and only new rows are
				// inflated.
				if (rowView == null) {
					rowView = mContext.getLayoutInflater().inflate(R.layout.activity_all_my_events_list_item, parent, false);
				}
				File picture = PhotosHelper.getPicture(folders[position]);
				ImageView photoView = (ImageView) rowView.findViewById(R.id.activity_all_my_events_list_item_photo);
				// A folder with no picture gets a null bitmap, which also clears an image left
				// from the row's earlier use.
				photoView.setImageBitmap(picture == null ? null : PhotosHelper.decodeSampledBitmapFromUri(picture.getAbsolutePath(), 160, 160));

				// Folder names are "<description>__<id>" with spaces as underscores
				TextView nameView = (TextView) rowView.findViewById(R.id.activity_all_my_events_list_item_name);
				// The regex drops the last "__" and what follows it, then underscores become
				// spaces: "Festa_de_Verao__12" gives "Festa_de_Verao" and then "Festa de Verao".
				nameView.setText(folders[position].getName().replaceFirst("__[^_]*$", "").replace('_', ' '));
				return rowView;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(mContext, PastEventsGalleryActivity.class);
				// The gallery receives only the folder's absolute path, under the extra
				// "photosPath".
				intent.putExtra("photosPath", folders[position].getAbsolutePath());
				mContext.startActivity(intent);
			}
		});
	}
}
