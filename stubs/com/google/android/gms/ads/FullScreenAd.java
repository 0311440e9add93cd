// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: what rewarded and interstitial ads share.
// A load succeeds unless the unit id is empty; a show runs shown, impression, (reward), dismissed.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class FullScreenAd {
	private FullScreenContentCallback callback;

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	protected static void load(String adUnitId, Runnable loaded, java.util.function.Consumer<LoadAdError> failed) {
		Log.d("AdMob", "load " + adUnitId);
		if (adUnitId.isEmpty()) {
			MobileAds.post(() -> failed.accept(new LoadAdError(1, "Invalid ad unit id")));
		} else {
			MobileAds.post(loaded);
		}
	}

	protected void show(Runnable reward) {
		Log.d("AdMob", "show " + this);
		MobileAds.post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); },
				() -> { if (callback != null) callback.onAdImpression(); },
				reward,
				() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
	}
}
