// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: the SDK starts at once and reports on
// the main looper.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MobileAds {
	public static void initialize(Context context, InitializationListener listener) {
		Log.d("YandexAds", "initialized");
		new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
	}
}
