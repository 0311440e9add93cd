// Stand-in for Firebase (app and Cloud Messaging), a push service that is not rebuilt: the push token
// is a random id made once and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		Context context = FirebaseApp.context();
		if (context == null) {
			return Tasks.forException(new IllegalStateException("Default FirebaseApp is not initialized"));
		}
		SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).commit();
		}
		Log.d("Firebase", "token " + token);
		return Tasks.forResult(token);
	}
}
