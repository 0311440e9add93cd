// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: the SDK starts at once and
// reports on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	private static RequestConfiguration configuration;

	public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
		configuration = requestConfiguration;
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		Log.d("AdMob", "initialized, test devices " + configuration.testDeviceIds);
		post(() -> listener.onInitializationComplete(new InitializationStatus()));
	}

	/** Runs the given callbacks one after another on the main looper. */
	static void post(Runnable... steps) {
		Handler handler = new Handler(Looper.getMainLooper());
		for (Runnable step : steps) {
			handler.post(step);
		}
	}
}
