// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// the result handler of the login screen. The user's answer is an Intent with user_id,
// access_token, expires_in (seconds), granted and denied (comma-separated), first_name, last_name,
// or error; it is stored in SharedPreferences. A result other than RESULT_OK is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
	private FacebookCallback<LoginResult> callback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Called by LoginManager.registerCallback. */
	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			callback.onCancel();
		} else if (data.hasExtra("error")) {
			callback.onError(new FacebookException(data.getStringExtra("error")));
		} else {
			AccessToken.store().edit().clear()
					.putString("user_id", data.getStringExtra("user_id"))
					.putString("access_token", data.getStringExtra("access_token"))
					.putLong("expires", System.currentTimeMillis() + 1000L * data.getLongExtra("expires_in", 0))
					.putString("granted", data.getStringExtra("granted"))
					.putString("denied", data.getStringExtra("denied"))
					.putString("first_name", data.getStringExtra("first_name"))
					.putString("last_name", data.getStringExtra("last_name"))
					.commit();
			AccessToken token = AccessToken.getCurrentAccessToken();
			callback.onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
			Profile.fetchProfileForCurrentAccessToken();
		}
		return true;
	}
}
