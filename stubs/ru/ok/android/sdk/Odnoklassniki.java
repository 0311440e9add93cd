// Stand-in for the OK (Odnoklassniki) SDK, sign-in and API services that are not rebuilt: login starts OK's
// auth screen for result; the user's answer (an Intent with access_token, session_secret_key,
// expires_in seconds, or error) is kept in SharedPreferences, and no answer is a cancel. The API
// server answers on the main looper with JSON built from the request, or an error without a valid
// token or for an empty method.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
	private static final int OAUTH_REQUEST = 22890;
	private final String appId;
	private final String appKey;
	private final SharedPreferences prefs;
	private final Handler main = new Handler(Looper.getMainLooper());

	private Odnoklassniki(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
		prefs = context.getSharedPreferences("ok_android_sdk", Context.MODE_PRIVATE);
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
		Log.d("OK", "instance for app " + appId);
		return new Odnoklassniki(context.getApplicationContext(), appId, appKey);
	}

	public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
		Log.d("OK", "authorization asking for " + String.join(",", scopes));
		activity.startActivityForResult(new Intent("ru.ok.android.action.OAUTH").putExtra("client_id", appId)
				.putExtra("redirect_uri", redirectUri).putExtra("scope", String.join(";", scopes)), OAUTH_REQUEST);
	}

	public boolean isActivityRequestOAuth(int requestCode) {
		return requestCode == OAUTH_REQUEST;
	}

	public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			long expiresIn = data.getLongExtra("expires_in", 0);
			prefs.edit().putString("access_token", data.getStringExtra("access_token"))
					.putString("session_secret_key", data.getStringExtra("session_secret_key"))
					.putLong("expires", expiresIn == 0 ? 0 : System.currentTimeMillis() + 1000 * expiresIn).commit();
			checkValidTokens(listener);
		} else {
			String error = data != null && data.hasExtra("error") ? data.getStringExtra("error") : "Authorization canceled";
			main.post(() -> listener.onError(error));
		}
		return true;
	}

	private JSONObject token() throws JSONException {
		long expires = prefs.getLong("expires", 0);
		if (!prefs.contains("access_token") || (expires != 0 && expires < System.currentTimeMillis())) {
			return null;
		}
		return new JSONObject().put("access_token", prefs.getString("access_token", null))
				.put("session_secret_key", prefs.getString("session_secret_key", null));
	}

	/** Answers with the stored token, if it is still valid. */
	public void checkValidTokens(OkListener listener) {
		respond(null, null, listener);
	}

	public void requestAsync(String method, Map<String, String> params, EnumSet<OkRequestMode> mode, OkListener listener) {
		respond(method, params, listener);
	}

	/** A null method asks for the token itself. */
	private void respond(String method, Map<String, String> params, OkListener listener) {
		new Thread(() -> {
			try {
				JSONObject token = token();
				if (token == null) {
					main.post(() -> listener.onError("No valid token"));
				} else if (method != null && method.isEmpty()) {
					main.post(() -> listener.onError("Api method can't be empty"));
				} else {
					JSONObject answer = method == null ? token
							: new JSONObject().put("method", method).put("application_key", appKey).put("params", new JSONObject(params));
					main.post(() -> listener.onSuccess(answer));
				}
			} catch (JSONException e) {
				main.post(() -> listener.onError(e.toString()));
			}
		}).start();
	}

	public void clearTokens() {
		Log.d("OK", "tokens cleared");
		prefs.edit().clear().commit();
	}
}
