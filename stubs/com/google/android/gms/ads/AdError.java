// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: an error with its code and message.
package com.google.android.gms.ads;

public class AdError {
	private final int code;
	private final String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
	}
}
