// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: start-up callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
