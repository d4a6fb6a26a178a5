package com.solteren.casamentos;

import android.app.Application;

import com.solteren.helpers.UserProfileHelper;
import com.solteren.utils.ContextSingleton;

/**
 * Starts the app's context and reads the stored profile before MainActivity checks the login.
 */
public class CasamentosApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ContextSingleton.initInstance(this);
		new UserProfileHelper(this).getProfile();
	}
}
