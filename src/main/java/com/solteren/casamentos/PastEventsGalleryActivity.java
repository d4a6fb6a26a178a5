/*
 * Lists every picture found under the folder given in the "photosPath" extra as rows of three in a
 * ListView, and shows the total count above the list. File paths are grouped into lists of up to
 * three before being handed to the adapter, one group per row. On pause, the screen's name is
 * recorded in the "APP_STATE" preferences under "currentView".
 */
package com.solteren.casamentos;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.solteren.helpers.MyPhotosListViewAdapter;
import com.solteren.helpers.PhotosHelper;

import java.io.File;
import java.util.ArrayList;

public class PastEventsGalleryActivity extends ActionBarActivity
{

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photos);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // The launching intent must carry the "photosPath" extra.
	    String path = getIntent().getExtras().getString("photosPath");
	    File [] pics = PhotosHelper.getAllPictures(path);
	    
	    ListView listView = (ListView) findViewById(R.id.activity_layout_my_photos_list_view);
		// Cache color and fast scroll
		listView.setCacheColorHint(0);
		listView.setFastScrollEnabled(true);
		listView.setScrollingCacheEnabled(true);
		
		int photosPerRow = 3;
		ArrayList<String> photosPaths = new ArrayList<String>(photosPerRow);
		ArrayList<ArrayList<String>> setPhotosPaths = new ArrayList<ArrayList<String>>();
		// The counter is 1-based so that counter % 3 == 0 closes a row after the third, sixth and
		// later pictures, and counter == pics.length closes the last, shorter row. For example,
		// seven pictures give rows of 3, 3 and 1, and no pictures give no rows.
		int counter = 1;
	    for(File pic : pics) {
	    	photosPaths.add(pic.getAbsolutePath());
	    	if(counter % photosPerRow == 0 || counter == pics.length) {
	    		setPhotosPaths.add(photosPaths);
	    		// A fresh list is started after each flush so that rows never share one list.
	    		photosPaths = new ArrayList<String>(photosPerRow);
	    	}
	    	counter++;
	    }
	    
	    TextView totalTextView = (TextView) findViewById(R.id.activity_layout_my_event_photos_total);
	    totalTextView.setText(String.valueOf(pics.length));
	    
	    MyPhotosListViewAdapter adapterMyPhotos = new MyPhotosListViewAdapter(this, setPhotosPaths);
		listView.setAdapter(adapterMyPhotos);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home: 
	    	// Exit activity
	    	finish();    
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.past_events_gallery, menu);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		
		SharedPreferences sharedPreferences = getSharedPreferences("APP_STATE", MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("currentView", "PastEventsGalleryActivity");
		// apply writes the preference in the background, without blocking the pause.
		editor.apply();
	    
	    super.onPause();
	}
}
