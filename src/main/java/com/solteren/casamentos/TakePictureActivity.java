/*
 * Shows a photo, either just captured into the current event's folder or picked from a path,
 * previews colour filters on it and takes a comment, then hands two decoded copies to the bound
 * upload service and closes. onCreate picks the source from the intent extras, and
 * loadFromInternalStorage decodes a reduced preview into mImageBitmap and the image view. Filter
 * clicks redraw that preview and record the chosen code in FILTER_TYPE_SELECTED. The submit icon
 * calls submitPhoto, which decodes the file again at two sizes, rotates them when needed and
 * passes them with the comment and filter code to the service.
 */
package com.solteren.casamentos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solteren.helpers.PhotosHelper;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.ImageFilters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePictureActivity extends ActionBarActivity implements View.OnClickListener {
	
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Reduced preview decoded at load time; each filter click starts from this bitmap rather than
	 * from the image currently shown.
	 */
	private Bitmap mImageBitmap;
	private View mRootView;
	/**
	 * Static so that the static saveToInternalStorage can reach it. loadFromInternalStorage sets
	 * it to the captured file name or, for a picked image, to the full given path, so a load must
	 * run before a save.
	 */
	private static String mPhotoCompletePath;
	/**
	 * Static filter code passed to uploadPhoto, one of ImageFilters' FILTER_*_ID values.
	 */
	private static int FILTER_TYPE_SELECTED = ImageFilters.FILTER_ORIGINAL_ID;
	/**
	 * Null when the photo comes from the event folder, otherwise the picked file path; submitPhoto
	 * branches on this.
	 */
	private String mPath;
	/**
	 * Set when the small copy was rotated, so that the larger copy gets the same rotation.
	 */
	private boolean mRotate = false;
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_picture);
		
		// Hide the action bar
        getSupportActionBar().hide();
		
		Intent intent = getIntent();
		// A captured photo, named by "capturedImageName", is read from the event folder by passing
		// a null path. A picked photo comes from "selectedImagePath". With neither extra, nothing
		// is loaded.
		if(intent.hasExtra("capturedImageName")) {
			mPath = null;
			loadFromInternalStorage(mPath);
		} else if(intent.hasExtra("selectedImagePath")) {
			mPath = intent.getStringExtra("selectedImagePath");
			loadFromInternalStorage(mPath);
		}
		
		setOnClickListenersInFilters(this);
		// The filter code is static and outlives earlier instances, so it is reset to the original
		// for each new screen.
		FILTER_TYPE_SELECTED = ImageFilters.FILTER_ORIGINAL_ID;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	/**
	 * Set the onClick listeners on the filters.
	 */
	private void setOnClickListenersInFilters(Context context) {
		// Each icon uses this activity as its listener, and onClick tells them apart by view id.
		ImageView submitOriginal = (ImageView)findViewById(R.id.activity_take_picture_filter_original);
		submitOriginal.setOnClickListener(this);
		ImageView submitGrey = (ImageView)findViewById(R.id.activity_take_picture_filter_greyscale);
		submitGrey.setOnClickListener(this);
		ImageView submitSepiaTone = (ImageView)findViewById(R.id.activity_take_picture_filter_sepia_toning);
		submitSepiaTone.setOnClickListener(this);
		ImageView submitRed = (ImageView)findViewById(R.id.activity_take_picture_filter_sepia_red_tone);
		submitRed.setOnClickListener(this);
		ImageView submitGreen = (ImageView)findViewById(R.id.activity_take_picture_filter_green_tone);
		submitGreen.setOnClickListener(this);
		ImageView submitOldSepia = (ImageView)findViewById(R.id.activity_take_picture_filter_sepia_old);
		submitOldSepia.setOnClickListener(this);
		
		ImageView submitPicture = (ImageView)findViewById(R.id.activity_take_picture_submit_button);
		submitPicture.setOnClickListener(this);
	}
	
	/**
	 * Load image from the event folder or from the given path
	 */
	@SuppressLint("NewApi")
	private void loadFromInternalStorage(String path) {
		if(path == null) {
			try {
				System.gc();
				
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				String photoPath = ContextSingleton.CURRENT_EVENT_DESCRIPTION + "__" + 
						ContextSingleton.CURRENT_EVENT_ID;
				// The folder name joins the event description and id with "__" and replaces spaces
				// with underscores; for example, "Summer Party" with id 12 gives
				// "Summer_Party__12" under the pictures directory plus PhotosHelper.ROOT_PATH.
				String directoryName = photoPath.replaceAll(" ", "_");

				// Folder with all the saved photos
				File directory = new File(dir.getAbsolutePath() + PhotosHelper.ROOT_PATH + 
						directoryName.replaceAll(" ", "_"));
				
				Intent intent = getIntent();
				String fileName = intent.getExtras().getString("capturedImageName");
				ExifInterface exif = new ExifInterface(directory.getAbsolutePath() + "/" + fileName);
				// The EXIF orientation defaults to normal when the tag is missing, and it drives
				// the rotation of the decoded bitmap.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				
			    File f = new File(directory, fileName);
			    mPhotoCompletePath = fileName;
			    BitmapFactory.Options options=new BitmapFactory.Options();
			    options.inDither=false;
			    options.inPurgeable=true;
			    options.inInputShareable=true;
			    options.inTempStorage=new byte[600*1024];
			    // A sample size of 4 keeps a quarter of each dimension, so a 4000x3000 photo loads
			    // as 1000x750, a sixteenth of the pixels; inTempStorage gives the decoder a
			    // 614400-byte buffer.
			    options.inSampleSize = 4;
			    FileInputStream in = new FileInputStream(f);
			    Bitmap b = BitmapFactory.decodeStream(in, null, options);
			    in.close();
			    
			    // Root view of the layout
			    mRootView = findViewById(R.id.activity_take_picture_layout);
				
				// Verify if the picture is portrait mode or landscape mode
		    	if(!PhotosHelper.isPortraitPicture(b))
		    		b = PhotosHelper.rotatePicture(b, orientation);
			    
			    // Save bitmap original image
			    mImageBitmap = b;
			    
			    ImageView iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
			    iv.setImageDrawable(new BitmapDrawable(getResources(), b));
			  
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				System.gc();
				
				mPhotoCompletePath = mPath;
			    BitmapFactory.Options options=new BitmapFactory.Options();
			    options.inDither=false;
			    options.inPurgeable=true;
			    options.inInputShareable=true;
			    options.inTempStorage=new byte[600*1024];
			    options.inSampleSize = 4;
			    Bitmap b = BitmapFactory.decodeFile(path, options);
			    // Root view of the layout
			    mRootView = findViewById(R.id.activity_take_picture_layout);
				
			    ExifInterface exif = new ExifInterface(path);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			    	// Unlike the captured case, a picked image always goes through rotatePicture
			    	// with its EXIF orientation, whatever its shape.
			    	b = PhotosHelper.rotatePicture(b, orientation);
			    // Save bitmap original image
			    mImageBitmap = b;
			    
			    ImageView iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
			    iv.setImageDrawable(new BitmapDrawable(getResources(), b));
			  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Save a bitmap to internal storage
	 * @param path
	 * @param photo
	 */
	public static void saveToInternalStorage(String path,Bitmap photo) {
		// The bitmap is encoded fully in memory as PNG, which is lossless, so the quality of 100
		// has no effect; no file is touched until encoding is done.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();  
		photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);  
		
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String directoryName = ContextSingleton.CURRENT_EVENT_DESCRIPTION + "__" + 
				ContextSingleton.CURRENT_EVENT_ID;
		// Folder with all the saved photos
		File directory = new File(dir.getAbsolutePath() + PhotosHelper.ROOT_PATH + 
				directoryName.replaceAll(" ", "_"));
		
		// The target is mPhotoCompletePath inside the current event folder, and any existing file
		// there is deleted first, then rewritten.
		File f = new File(directory, mPhotoCompletePath);
		if(f.exists())
			f.delete();
		
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closed whether the write worked or not
			if (fo != null)
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Upload the photo with its comment and selected filter, then finish the activity
	 */
	private void submitPhoto() {
		
		// In both branches nothing is uploaded unless the service is bound, but the activity still
		// finishes.
		if(mPath == null) {
			
			// Check if the service is bound
			if(ContextSingleton.serviceIsBound) { 
	
			    // Public pictures directory of external storage
			    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		
			    // Folder with all the saved photos
			    File directory = new File(dir.getAbsolutePath() + PhotosHelper.ROOT_PATH  + ContextSingleton.CURRENT_EVENT_DESCRIPTION.replaceAll(" ", "_") 
			    		+ "__" + ContextSingleton.CURRENT_EVENT_ID);

				Intent intent = getIntent();
				String fileName = intent.getExtras().getString("capturedImageName");
				// The orientation stays 0 if the EXIF read fails, and the rotation then uses that
				// value.
				int orientation = 0;
				try {
					ExifInterface exif = new ExifInterface(directory.getAbsolutePath() + "/" + fileName);
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			    File f = new File(directory, fileName);
			    BitmapFactory.Options options=new BitmapFactory.Options();
			    options.inDither=false;
			    options.inPurgeable=true;
			    options.inInputShareable=true;
			    options.inTempStorage=new byte[600*1024];
			    // The first decode at sample size 16 gives the small copy; a 4000x3000 photo
			    // becomes about 250x187.
			    options.inSampleSize = 16;
				try {
					FileInputStream in = new FileInputStream(f);
					Bitmap b = BitmapFactory.decodeStream(in, null, options);
					in.close();
					// Verify if the picture is portrait mode or landscape mode
			    	if(!PhotosHelper.isPortraitPicture(b)) {
			    		b = PhotosHelper.rotatePicture(b, orientation);
			    		mRotate = true;
			    	}
			    
				    // The same options object is reused with only inSampleSize changed, so the
				    // second decode gives the larger copy, 1000x750 for the same photo.
				    options.inSampleSize = 4;
					in = new FileInputStream(f);
					Bitmap high = BitmapFactory.decodeStream(in, null, options);
					in.close();
					// The larger copy is rotated only when the small one was, so both end up with
					// the same orientation.
					if(mRotate) {
					high = PhotosHelper.rotatePicture(high, orientation);
					mRotate = true;
					}
				
				    // Accept the comment
					RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_take_picture_layout);
					TextView tv = (TextView) rootView.findViewById(R.id.activity_take_picture_comment_textView);
					// An empty comment box sends a single space; otherwise the box text is sent as
					// typed.
					String comment = " ";
					if(tv.getText().toString().length() > 0) {
						if(PhotosHelper.isNumeric(tv.getText().toString())) 
							comment = "" + tv.getText().toString();
						 else 
							comment = tv.getText().toString();
					}
			
					// Upload using the service
					ContextSingleton.service.uploadPhoto(high, b, comment, FILTER_TYPE_SELECTED, true);
					
					// Release the bitmaps
					high.recycle();
					// Both bitmaps are recycled as soon as uploadPhoto returns, so they can't be
					// used after that call.
					b.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    } 
		
		} else {
			if(ContextSingleton.serviceIsBound) { 
				
				int orientation = 0;
				try {
					
					ExifInterface exif = new ExifInterface(mPath);
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			    File f2 = new File(mPath);
				
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inDither=false;
			    options.inPurgeable=true;
			    options.inInputShareable=true;
			    options.inTempStorage=new byte[600*1024];
			    options.inSampleSize = 16;
			    Bitmap b = BitmapFactory.decodeFile(mPath, options);
				// Verify if the picture is portrait mode or landscape mode
		    	if(!PhotosHelper.isPortraitPicture(b)) {
		    		b = PhotosHelper.rotatePicture(b, orientation);
		    		mRotate = true;
		    	}
				    
				// Picked files larger than 1887436 bytes get the larger copy at sample size 8
				// instead of 4, halving each dimension again; for example, a 4000x3000 photo
				// becomes 500x375 instead of 1000x750.
				if(f2.length() > 1887436L)
					options.inSampleSize = 8;
				else
					options.inSampleSize = 4;
				
				Bitmap high = BitmapFactory.decodeFile(mPath, options);
				if(mRotate) {
					high = PhotosHelper.rotatePicture(high, orientation);
					mRotate = true;
				}
				
			    // Accept the comment
				RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_take_picture_layout);
				TextView tv = (TextView) rootView.findViewById(R.id.activity_take_picture_comment_textView);
				String comment = " ";
				if(tv.getText().toString().length() > 0) {
					if(PhotosHelper.isNumeric(tv.getText().toString())) 
						comment = "" + tv.getText().toString();
					 else 
						comment = tv.getText().toString();
				}
		
				// Upload using the service
				ContextSingleton.service.uploadPhoto(high, b, comment, FILTER_TYPE_SELECTED, false);
				
				// Release the bitmaps
				high.recycle();
				b.recycle();
				
		    } 
		}
		
		// finish runs whether or not an upload took place.
		finish();
	}


	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		ImageView iv;
		
		// Each filter case redraws the preview from mImageBitmap and stores the matching
		// ImageFilters id, which submitPhoto later passes to the service. mRootView must already
		// be set by a load.
		switch(v.getId()) {
			case R.id.activity_take_picture_filter_original:
				iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
				iv.setImageDrawable(new BitmapDrawable(getResources(), mImageBitmap));
				FILTER_TYPE_SELECTED = ImageFilters.FILTER_ORIGINAL_ID;
				break;
			case R.id.activity_take_picture_filter_sepia_old:
				iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
				iv.setImageDrawable(ImageFilters.applySepiaOld(new BitmapDrawable(getResources(), mImageBitmap)));
				FILTER_TYPE_SELECTED = ImageFilters.FILTER_SEPIA_OLD_ID;
				break;
			case R.id.activity_take_picture_filter_greyscale:
				iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
				iv.setImageDrawable(ImageFilters.convertToGrayscale(new BitmapDrawable(getResources(), mImageBitmap)));
				FILTER_TYPE_SELECTED = ImageFilters.FILTER_GREYSCALE_ID;
				break;
			case R.id.activity_take_picture_filter_sepia_toning:
				iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
				iv.setImageDrawable(ImageFilters.applySepiaEffect(new BitmapDrawable(getResources(), mImageBitmap)));
				FILTER_TYPE_SELECTED = ImageFilters.FILTER_SEPIA_TONING_ID;
				break;
			case R.id.activity_take_picture_filter_sepia_red_tone:
				iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
				iv.setImageDrawable(ImageFilters.applyRedTone(new BitmapDrawable(getResources(), mImageBitmap)));
				FILTER_TYPE_SELECTED = ImageFilters.FILTER_SEPIA_RED_TONE_ID;
				break;
			case R.id.activity_take_picture_filter_green_tone:
				iv = (ImageView) mRootView.findViewById(R.id.activity_take_picture_captured);
				iv.setImageDrawable(ImageFilters.applyGreenTone(new BitmapDrawable(getResources(), mImageBitmap)));
				FILTER_TYPE_SELECTED = ImageFilters.FILTER_SEPIA_GREEN_TONE_ID;
				break;
			case R.id.activity_take_picture_submit_button:
				submitPhoto();
				break;
		}
	}
	
}
