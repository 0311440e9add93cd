// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// app events and purchases go to android.util.Log under "FacebookAppEvents".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	private static final String TAG = "FacebookAppEvents";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Application application) {
		Log.d(TAG, "activate");
	}

	public static void activateApp(Application application, String applicationId) {
		Log.d(TAG, "activate " + applicationId);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.d(TAG, "event " + eventName + " " + parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.d(TAG, "event " + eventName + " valueToSum=" + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
		Log.d(TAG, "purchase " + amount + " " + currency + " " + parameters);
	}
}
