package com.lorvibex.ane.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's messaging service: the push service hands it each new token, which goes to the game
 * through the active context. Before "initialize" there is none, and the token is not passed on.
 */
public class MessagingService extends FirebaseMessagingService {
	@Override
	public void onNewToken(String token) {
		FirebaseExtension extension = FirebaseExtension.GetInstance();
		if (extension != null) {
			extension.onNewToken(token);
		}
	}
}
