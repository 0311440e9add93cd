// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): login starts VK's
// auth screen for result (request code 282); the user's answer (an Intent with access_token,
// user_id, expires_in seconds, or error_code) is kept in the preferences file the app reads the
// token from; an answer with neither is not handled. Calls run on a background thread and answer
// on the main looper.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.Collection;

public class VK {
	private static final int REQUEST_CODE = 282;
	private static Context context;

	static SharedPreferences preferences() {
		return context.getSharedPreferences("com.vkontakte.android_pref_name", Context.MODE_PRIVATE);
	}

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
		Log.d("VK", "initialized");
	}

	public static void login(Activity activity, Collection<VKScope> scopes) {
		Log.d("VK", "login asking for " + scopes);
		activity.startActivityForResult(new Intent("com.vkontakte.android.action.SDK_AUTH").putExtra("scope", scopes.toString()), REQUEST_CODE);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data.hasExtra("access_token")) {
			long expiresIn = data.getLongExtra("expires_in", 0);
			preferences().edit().putString("access_token", data.getStringExtra("access_token"))
					.putInt("user_id", data.getIntExtra("user_id", 0))
					.putLong("expires", expiresIn == 0 ? 0 : System.currentTimeMillis() + 1000 * expiresIn).commit();
			callback.onLogin(VKAccessToken.Companion.restore(preferences()));
			return true;
		}
		if (data.hasExtra("error_code")) {
			callback.onLoginFailed(data.getIntExtra("error_code", 0));
			return true;
		}
		return false;
	}

	public static void logout() {
		Log.d("VK", "logged out");
		preferences().edit().clear().commit();
	}

	public static <T> void execute(ApiCommand<T> command, VKApiCallback<T> callback) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				T result = command.execute(new VKApiManager());
				main.post(() -> callback.success(result));
			} catch (VKApiExecutionException e) {
				main.post(() -> callback.fail(e));
			} catch (Exception e) {
				main.post(() -> callback.fail(new VKApiExecutionException(-1, "", e.toString())));
			}
		}).start();
	}
}
