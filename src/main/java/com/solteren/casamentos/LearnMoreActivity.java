/*
 * Shows a four-page tutorial as full-screen images in an ImageSwitcher and moves between them with
 * horizontal swipes handled in onTouchEvent. The page field tracks the shown image from 1 to 4,
 * and each accepted swipe changes it by one and loads the matching drawable with a fade. Leaving
 * through the Up button or any other call to finish reports RESULT_OK to the caller.
 */
package com.solteren.casamentos;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

@SuppressLint("NewApi")
public class LearnMoreActivity extends ActionBarActivity  {
	
	private ImageSwitcher imageSwitcher;  
	private int page = 1;
	private float x1, x2;
	/**
	 * Minimum horizontal travel, in the pixel units of MotionEvent.getX, for a touch release to
	 * count as a swipe.
	 */
	static final int MIN_DISTANCE = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_more);
		
		// The Up button and the home view padding are only set up on API level 11 and above.
		if (Build.VERSION.SDK_INT > 10) {
			// Add back button to Action Bar
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Change padding for back button
			ImageView v = (ImageView)findViewById(android.R.id.home);
			if (v != null) v.setPadding(10, 0, 10, 0);
		}
		
		imageSwitcher = (ImageSwitcher)findViewById(R.id.tutorial_image);
		// The factory must be set before setImageResource, because the switcher builds its two
		// child image views from it; each child fills the switcher and stretches the image with
		// FIT_XY.
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory(){
			/* (non-Javadoc)
			 * @see android.widget.ViewSwitcher.ViewFactory#makeView()
			 */
			public View makeView() {
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new 
						FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});
		imageSwitcher.setImageResource(R.drawable.tutorial_1);
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		imageSwitcher.setInAnimation(in);
		imageSwitcher.setOutAnimation(out);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){ 
		switch(event.getAction()) { 
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX(); 
			break; 
		case MotionEvent.ACTION_UP: 
			x2 = event.getX(); 
			float deltaX = x2 - x1; 
			// Example: down at x=400 and up at x=200 gives deltaX=-200, whose size 200 exceeds
			// 120, and x1 > x2 marks a leftward swipe that advances to the next page.
			if (Math.abs(deltaX) > MIN_DISTANCE) 
			{ 
				// Horizontal swipe
				if (x1 > x2)
				{ 
					// The bounds checks keep page between 1 and 4, so swipes past either end are
					// ignored.
					if (page < 4) {
						// Swipe left
						page++;
						switch(page) {
							case 2:
								imageSwitcher.setImageResource(R.drawable.tutorial_2);
								break;
							case 3:
								imageSwitcher.setImageResource(R.drawable.tutorial_3);
								break;
							case 4:
								imageSwitcher.setImageResource(R.drawable.tutorial_4);
								break;
							default:
								break;
						}
					}
				} 
				else 
				{ 
					if (page > 1) {
						// Swipe right
						page--;
						switch(page) {
							case 1:
								imageSwitcher.setImageResource(R.drawable.tutorial_1);
								break;
							case 2:
								imageSwitcher.setImageResource(R.drawable.tutorial_2);
								break;
							case 3:
								imageSwitcher.setImageResource(R.drawable.tutorial_3);
								break;
							default:
								break;
						}
					}
				}   
			} 
			break; 
		}
		return super.onTouchEvent(event); 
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

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
	    // Activity finished ok
	    setResult(RESULT_OK); 
	    // The result is set before super.finish so it is delivered with the closing activity.
	    super.finish();
	}

}
