package com.solteren.casamentos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.solteren.utils.ContextSingleton;

/**
 * Google login. The device's Google account from AccountManager stands in for the Google sign-in
 * SDK: the event code is checked on the server, then the account gives the user's name, e-mail and
 * id. An unknown event, or no account, ends with RESULT_CANCELED.
 */
public class GoogleLoginActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new LoginTask().execute(getIntent().getStringExtra("eventCode"));
	}

	/**
	 * Account type of the provider in AccountManager.
	 */
	protected String getAccountType()
	{
		return "com.google";
	}

	private class LoginTask extends AsyncTask<String, Void, Intent>
	{
		@Override
		protected Intent doInBackground(String... eventCode)
		{
			// verifyIfEventExists also stores the event's description and id
			if (!ContextSingleton.service.verifyIfEventExists(eventCode[0]))
				return null;

			Account[] accounts = AccountManager.get(GoogleLoginActivity.this).getAccountsByType(getAccountType());
			if (accounts.length == 0)
				return null;

			String name = accounts[0].name;
			Intent data = new Intent();
			data.putExtra("username", name.split("@")[0]);
			data.putExtra("email", name);
			data.putExtra("userId", name);
			return data;
		}

		@Override
		protected void onPostExecute(Intent data)
		{
			setResult(data == null ? RESULT_CANCELED : RESULT_OK, data);
			finish();
		}
	}
}
