// Stand-in for Firebase (app and Cloud Messaging), a push service that is not rebuilt: the app keeps
// the application context that messaging uses.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static FirebaseApp initializeApp(Context context) {
		Log.d("Firebase", "app initialized");
		instance = new FirebaseApp(context.getApplicationContext());
		return instance;
	}

	/** The initialized app's context, or null before initializeApp. */
	public static Context context() {
		return instance == null ? null : instance.context;
	}
}
