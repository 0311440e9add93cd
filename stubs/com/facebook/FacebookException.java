// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt): an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
