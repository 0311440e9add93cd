// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	public LoadAdError(int code, String message) {
		super(code, message);
	}
}
