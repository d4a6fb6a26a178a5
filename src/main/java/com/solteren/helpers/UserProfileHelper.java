/*
 * Keeps the signed-in user's profile and the current event in a private SharedPreferences file and
 * mirrors parts of it into ContextSingleton's static fields. Callers fill the instance fields
 * through a constructor or the setters and then call setProfile() to persist them, or call
 * getProfile() to load them back. When an avatar is present, setProfile() also starts a remote
 * profile update. Bitmaps are stored as Base64 text of PNG bytes through encodeTobase64 and
 * decodeBase64. The context is static, so the last constructed helper supplies it to every
 * instance and to logoutUserInProfile.
 */
package com.solteren.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.solteren.utils.ContextSingleton;

import java.io.ByteArrayOutputStream;

public class UserProfileHelper {
	
	public static final String USER_PROFILE = "casamentos_user_profile";
	public static final String GOOGLE_ACCOUNT = "google";
	public static final String FACEBOOK_ACCOUNT = "facebook";
	
	public static final String USER_AVATAR = "avatar";
	public static final String USER_ICON = "avatar_small";
	public static final String USER_EMAIL = "email";
	public static final String USER_ID = "userId";
	public static final String USERNAME = "username";
	public static final String EVENT_DESCRIPTION = "current_event_description";
	public static final String EVENT_ID = "current_event_id";
	public static final String USER_AVATAR_URL = "avatarUrl";
	public static final String USER_LOGGED_IN = "user_has_been_logged_in";
	public static final String USER_EDITED = "user_edited_profile";
	
	/**
	 * Static, and overwritten by both constructors and by setProfile(Context, ...);
	 * logoutUserInProfile reads it too, so at least one helper must be built before that task is
	 * created.
	 */
	private static Context mContext;
	
	private SharedPreferences mPreferences;
	
	private String mUsername;
	private Bitmap mAvatar;
	private String mAvatarURL;
	/**
	 * Only getProfile() assigns it; no setter here changes it, so setProfile() writes back
	 * whatever value was loaded, or false.
	 */
	private boolean mEditedPicture;
	private String mEmail;
	private boolean mGoogle = false;
	private boolean mFacebook = false;
	private String mUserId;
	
	private String mCurrentEventDescription;
	private String mCurrentEventId;

	public UserProfileHelper(Context context)
	{
		mContext = context;
	}
	
	public UserProfileHelper(Context context, String username, Bitmap avatar, String avatarURL, String email, String id, boolean google, boolean facebook)
	{
		mContext = context;
		
		mUserId = id;
		mUsername = username;
		mAvatar = avatar;
		mAvatarURL = avatarURL;
		mEmail = email;
		mGoogle = google;
		mFacebook = facebook;
	}
	
	/**
	 * Replaces every profile field, nulls included, and persists them at once.
	 */
	public void setProfile(Context context, String username, Bitmap avatar, String avatarURL, String email, String id, boolean google, boolean facebook)
	{
		mContext = context;
		
		mUserId = id;
		mUsername = username;
		mAvatar = avatar;
		mAvatarURL = avatarURL;
		mEmail = email;
		mGoogle = google;
		mFacebook = facebook;
		
		setProfile();
	}
	
	/**
	 * Null string fields are skipped, so their previously stored keys survive; the logged-in flag
	 * and the three booleans are written on every call.
	 */
	@SuppressLint("NewApi") public void setProfile()
	{
		mPreferences = mContext.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		
		editor.putBoolean(USER_LOGGED_IN, true);
		
		// set user id
		if(mUserId != null)
		{
			
			editor.putString(USER_ID, mUserId);
		}
		
		// set username
		if(mUsername != null)
		{
			editor.putString(USERNAME, mUsername);
		}
		
		if(mAvatarURL != null)
		{
			editor.putString(USER_AVATAR_URL, mAvatarURL);
		}
		
		// set avatar
		if(mAvatar != null)
		{
			// The full avatar and a 48x48 icon are kept under separate keys; the scaling ignores
			// aspect ratio, so a 200x100 avatar is stretched to 48x48, and filter false means no
			// smoothing.
			editor.putString(USER_AVATAR, encodeTobase64(mAvatar));
			editor.putString(USER_ICON, encodeTobase64(Bitmap.createScaledBitmap(mAvatar, 48, 48, false)));

			ByteArrayOutputStream stream = new ByteArrayOutputStream();  
			// PNG is lossless, so compress ignores the quality argument.
			mAvatar.compress(Bitmap.CompressFormat.PNG, 30, stream);  
			byte[] byteArray = stream.toByteArray(); 
			String convertedBitmap = Base64.encodeToString(byteArray, Base64.DEFAULT);

			// The remote update starts before commit() below runs and gets the Base64 PNG text as
			// its third argument; ContextSingleton must already be initialised.
			ContextSingleton.updateRemoteUserProfile(mUserId, mUsername, convertedBitmap);
		}
		
		// set email
		if(mEmail != null )
		{
			editor.putString(USER_EMAIL, mEmail);
		}
		
		editor.putBoolean(GOOGLE_ACCOUNT, mGoogle);
		editor.putBoolean(FACEBOOK_ACCOUNT, mFacebook);
		editor.putBoolean(USER_EDITED, mEditedPicture);

		// commit() writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

	// set current event description
    public void setCurrentEventDescription(final String description, final String idEvent)
    {
    	// Runs on a new thread, so the method returns before the values reach ContextSingleton or
    	// disk; a caller reading them straight away may still see the old ones.
    	Thread thread = new Thread()
    	{
    	    @Override
    	    public void run()
    	    {
    	    	mPreferences = mContext.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = mPreferences.edit();
    		    
    			ContextSingleton.CURRENT_EVENT_DESCRIPTION = description;
    			ContextSingleton.CURRENT_EVENT_ID = idEvent;
    			
    			editor.putString(UserProfileHelper.EVENT_DESCRIPTION, description);
    			editor.putString(UserProfileHelper.EVENT_ID, idEvent);
    			editor.commit();
    			
		    	super.run();
    	    }
    	};
    	
    	thread.start();
	}

	/**
	 * Loads nothing unless a username has been stored; otherwise every field keeps its current
	 * value. Missing string keys come back as empty strings and missing booleans as false.
	 */
	public void getProfile()
	{
		mPreferences = mContext.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		if(mPreferences.contains(USERNAME))
		{
			if(mPreferences.getBoolean(USER_LOGGED_IN, false))
			{
				// Only ever sets the flag to true; a logged-out profile leaves
				// ContextSingleton.userIsLogged as it was.
				ContextSingleton.userIsLogged = true;
			}
			
			mUserId = mPreferences.getString(USER_ID, "");
			mUsername = mPreferences.getString(USERNAME, "");
			mCurrentEventDescription = mPreferences.getString(EVENT_DESCRIPTION, "");
			ContextSingleton.CURRENT_EVENT_DESCRIPTION = mCurrentEventDescription;
			
			mCurrentEventId = mPreferences.getString(EVENT_ID, "");
			ContextSingleton.CURRENT_EVENT_ID = mCurrentEventId;
			
			mAvatar = decodeBase64(mPreferences.getString(USER_AVATAR, ""));
			mAvatarURL = mPreferences.getString(USER_AVATAR_URL, "");
			
			mEmail = mPreferences.getString(USER_EMAIL, "");
			mGoogle = mPreferences.getBoolean(GOOGLE_ACCOUNT, false);
			mFacebook = mPreferences.getBoolean(FACEBOOK_ACCOUNT, false);
			
			mEditedPicture = mPreferences.getBoolean(USER_EDITED, false);
		}
	}
	
	/**
	 * Same username gate as getProfile(), but refreshes only the avatar bitmap.
	 */
	public void getAvatarFromPreferences()
	{
		mPreferences = mContext.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		if(mPreferences.contains(USERNAME))
		{
			mAvatar = decodeBase64(mPreferences.getString(USER_AVATAR, ""));
		}
	}
	
	public String getUserId()
	{
		return mUserId;
	}
	
	public void setUserId(String userId)
	{
		mUserId = userId;
	}
	
	public String getUsername()
	{
		return mUsername;
	}
	
	public void setUsername(String username)
	{
		mUsername = username;
	}
	
	public String getAvatarURL()
	{
		return mAvatarURL;
	}
	
	public void setAvatarURL(String url)
	{
		mAvatarURL = url;
	}
	
	public Bitmap getAvatar()
	{
		return mAvatar;
	}
	
	public void setAvatar(Bitmap avatar)
	{
		mAvatar = avatar;
	}
	
	public String getEmail()
	{
		return mEmail;
	}
	
	public void setEmail(String email)
	{
		mEmail = email;
	}
	
	public boolean isGoogle()
	{
		return mGoogle;
	}
	
	public boolean isFacebook()
	{
		return mFacebook;
	}
	
	public String getCurrentEventDescription()
	{
		return mCurrentEventDescription;
	}
	
	public String getCurrentEventId()
	{
		return mCurrentEventId;
	}
	
	
	/**
	 * Compresses to PNG and encodes with Base64.DEFAULT, which wraps lines; decodeBase64 decodes
	 * with the same default flags, so the two round-trip.
	 */
	public static String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.PNG, 50, baos);
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		return imageEncoded;
    }

	/**
	 * BitmapFactory returns null when the bytes are not a decodable image, and Base64.decode
	 * throws IllegalArgumentException on malformed Base64 text.
	 */
	public static Bitmap decodeBase64(String input) { 
        byte[] decodedByte = Base64.decode(input,0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    } 
	
	/**
	 * Background task that marks the user as logged out by clearing only the logged-in flag; the
	 * stored username, avatar and event stay, so getProfile() still loads them.
	 */
	public static class logoutUserInProfile extends AsyncTask<Void, Void, Void>
	{
		private SharedPreferences mPreferences;
		
		public logoutUserInProfile()
		{
			mPreferences = mContext.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			mPreferences = mContext.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(USER_LOGGED_IN, false);
			editor.commit();
			
			return null;
		}
		
	}

}
