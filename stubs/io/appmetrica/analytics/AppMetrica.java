// Stand-in for AppMetrica, an analytics service that is not rebuilt: each report goes to android.util.Log
// under "AppMetrica".
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import io.appmetrica.analytics.profile.UserProfile;

/**
 * Every method only writes a debug line under the AppMetrica tag, while the real AppMetrica SDK
 * sends these reports on to its service.
 */
public class AppMetrica {
	private static final String TAG = "AppMetrica";

	public static void activate(Context context, AppMetricaConfig config) {
		Log.d(TAG, "activate " + config.apiKey);
	}

	public static void enableActivityAutoTracking(Application application) {
		Log.d(TAG, "activity auto tracking");
	}

	public static void reportEvent(String name, String json) {
		Log.d(TAG, "event " + name + " " + json);
	}

	public static void setUserProfileID(String id) {
		Log.d(TAG, "profile id " + id);
	}

	public static void reportUserProfile(UserProfile profile) {
		Log.d(TAG, "profile " + profile);
	}

	public static void reportRevenue(Revenue revenue) {
		Log.d(TAG, "revenue " + revenue);
	}
}
