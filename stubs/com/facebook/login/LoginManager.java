// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// a login starts Facebook's auth screen for result (CallbackManager handles the answer); logOut
// clears the stored token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public LoginManager setLoginBehavior(LoginBehavior behavior) {
		return this;
	}

	public LoginManager setDefaultAudience(DefaultAudience audience) {
		return this;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		manager.registerLoginCallback(callback);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Log.d("Facebook", "login asking for " + permissions);
		activity.startActivityForResult(new Intent("com.facebook.katana.ProxyAuth").putExtra("scope", String.join(",", permissions)), REQUEST_CODE);
	}

	public void logOut() {
		Log.d("Facebook", "logged out");
		AccessToken.setCurrentAccessToken(null);
	}
}
