/*
 * Holds app-wide static state: the application context, the bound photo service, the loaded
 * profile and current event, and the last shown view. initInstance must run first, because
 * fetchProfileDataTask and updateRemoteUserProfile create their inner AsyncTasks through
 * mInstance. LoadProfileTask copies the stored profile into the static fields and into the pending
 * update values. UpdateProfileTask then sends those pending values to the service.
 */
package com.solteren.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.solteren.helpers.UserProfileHelper;

public class ContextSingleton 
{
	private static Context mContext;
	public static PhotosLocalService service;
	/**
	 * True from updateProfileContext until LoadProfileTask finishes; while it is true,
	 * UpdateProfileTask skips the remote call.
	 */
	public static boolean isUpdating = false;
	public static boolean serviceIsBound = false;
	public static boolean userIsLogged = false;
	
    private static ContextSingleton mInstance;

	/**
	 * Pending values for UpdateProfileTask, read only when the task runs, so a later
	 * updateRemoteUserProfile call before then replaces them.
	 */
	private static String updateUsername;
	private static String updateAvatarURL;
	private static String updateUserId;
    
	public static String CURRENT_EVENT_DESCRIPTION;
	public static String CURRENT_EVENT_ID;
	
    public static String profileUsername;
    public static String profileUserId;
    public static String profileEventDescription;
    public static Bitmap profileAvatar;
    
    public static View INITIAL_VIEW;
    
    public static final int VIEW_MY_PHOTOS = 1;
    public static final int VIEW_EVENT_PHOTOS = 2;
    public static final int VIEW_PAST_EVENTS = 5;
    public static final int VIEW_FUTURE_EVENTS = 6;
    public static final int VIEW_TAKE_PICTURE = 7;
    public static final int VIEW_MY_PROFILE = 9;
	
    /**
     * Stays -1 until setCurrentView is first called.
     */
    public static int mLastView = -1;
    
    /**
     * Only the first call creates the instance, keeps its context and starts loading the profile;
     * later calls, and their contexts, are ignored.
     */
    public static void initInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new ContextSingleton();
        	mContext = context; 
        	ContextSingleton.fetchProfileDataTask();
        }
    }
	
	public static ContextSingleton getInstance()
	{
		return mInstance;
	}
	
	private ContextSingleton()
	{
		
	}
	
    public static void updateProfileContext()
    {
    	isUpdating = true;
    	ContextSingleton.fetchProfileDataTask();
    }
	
    public class LoadProfileTask extends AsyncTask<String, Void, Boolean>
    {
		@Override
		protected Boolean doInBackground(String... params) 
		{
			// Building the helper also sets UserProfileHelper's static context to this one.
			UserProfileHelper user = new UserProfileHelper(mContext);
			user.getProfile();
		    
		    ContextSingleton.profileUsername = user.getUsername();
		    ContextSingleton.profileAvatar = user.getAvatar();
		    isUpdating = false;
	        // Seeds the pending update values from storage, so an UpdateProfileTask run afterwards
	        // sends the stored profile.
	        ContextSingleton.updateUsername = ContextSingleton.profileUsername;
			ContextSingleton.updateAvatarURL = user.getAvatarURL();
			ContextSingleton.updateUserId = user.getUserId();
			ContextSingleton.profileUserId = ContextSingleton.updateUserId;
			
			System.gc();
		    
			return true;
		}
    	
    }
    
    private static void fetchProfileDataTask()
    {
        LoadProfileTask asyncTask = mInstance.new LoadProfileTask();
        asyncTask.execute("");
    }
    
    public class UpdateProfileTask extends AsyncTask<String, Void, String> 
    {
        @Override
        protected String doInBackground(String... params) 
        {
        	// Does nothing unless the service is bound and no profile reload is pending.
        	if(serviceIsBound && !isUpdating)
        	{
				service.updateProfile(updateUserId, updateUsername, updateAvatarURL);
        	}
        	
			return null;
        }
    }
	
	public static void updateRemoteUserProfile(String userId, String username, String avatarURL)
	{
		updateUsername = username;
		updateAvatarURL = avatarURL;
		updateUserId = userId;
		
		UpdateProfileTask asyncTask = mInstance.new UpdateProfileTask();
		asyncTask.execute("");
	}
	
	public static void setCurrentView(int view)
	{
		mLastView = view;
	}
	
	public static int getPreviousView()
	{
		return mLastView;
	}
	
	public static void onItemClickOnResume(Context context, int item, Activity activity) 
	{  
		// Fires the click listener of the view with that id, as if the user had tapped it.
		activity.findViewById(item).performClick();
		
	}
	
	public static void photoUploadedNotification(boolean success)
	{
		if(success)
		{
			// Uses the context kept by initInstance, so these toasts need that call first.
			Toast.makeText(mContext, "Fotografia enviada com sucesso", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(mContext, "Erro ao enviar a fotografia", Toast.LENGTH_LONG).show();
		}
	}
}
