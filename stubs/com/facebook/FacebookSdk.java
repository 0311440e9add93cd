// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// initializing keeps the application context and reports on the main looper.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class FacebookSdk {
	static Context context;

	public interface InitializeCallback {
		void onInitialized();
	}

	public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
		context = applicationContext;
		Log.d("Facebook", "SDK initialized");
		new Handler(Looper.getMainLooper()).post(callback::onInitialized);
	}

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
		Log.d("Facebook", "auto log app events " + enabled);
	}

	/** The URL-safe Base64 SHA-1 of the app's first signing certificate, or null without one. */
	public static String getApplicationSignature(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
			return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
