/*
 * Exposes Firebase app setup and messaging-token retrieval to the AIR runtime as two named native
 * functions, which report their outcomes as status events rather than return values. "initialize"
 * records this context as the static active instance and initializes the Firebase app.
 * "query_token" asks FirebaseMessaging for the token and dispatches "token_ok" or "token_error"
 * when the task completes. onNewToken forwards tokens pushed to this context as "new_token"
 * events.
 */
package com.lorvibex.ane.firebase;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

public class FirebaseExtension extends ContextBase {
	/**
	 * Null until the "initialize" function has run, so GetInstance returns null before that.
	 */
	private static FirebaseExtension ActiveInstance;

	public static FirebaseExtension GetInstance() {
		return ActiveInstance;
	}

	public void onNewToken(String token) {
		dispatchStatusEventAsync("new_token", token);
	}

	@Override
	public String getTag() {
		return "firebase";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		var map = new HashMap<String, FREFunction>();

		map.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// Assigned before initializeApp, so the instance is reachable even if
					// initialization throws.
					ActiveInstance = FirebaseExtension.this;
					log("About to initialize Firebase app");
					FirebaseApp.initializeApp(getActivity().getApplicationContext());
					log("Firebase app initialization done");
					dispatchStatusEventAsync("init", "ok");
				}
				catch (Throwable e) {
					log("exception in initialize: "+Utils.ExceptionToString(e));
				}
				// Always returns null; callers learn the outcome only from the dispatched events.
				return null;
			}
		});

		map.put("query_token", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					log("querying the token...");
					FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(Task<String> task) {
								log("got the token response");
								// A failed task sends the exception text as the "token_error"
								// payload and no token.
								if (!task.isSuccessful()) {
									dispatchStatusEventAsync("token_error", task.getException().toString());
									return;
								}

								String token = task.getResult();
								log("got firebase token "+token);
								dispatchStatusEventAsync("token_ok", token);
							}
						})
					;
				}
				catch (Throwable e) {
					log("exception in initialize: "+Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		return map;
	}

	@Override
	public void dispose() {

	}
}
