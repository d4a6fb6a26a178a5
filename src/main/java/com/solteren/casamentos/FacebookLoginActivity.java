package com.solteren.casamentos;

/**
 * Facebook login. The device's Facebook account from AccountManager stands in for the Facebook
 * SDK; the rest is the Google login's.
 */
public class FacebookLoginActivity extends GoogleLoginActivity
{
	@Override
	protected String getAccountType()
	{
		return "com.facebook";
	}
}
