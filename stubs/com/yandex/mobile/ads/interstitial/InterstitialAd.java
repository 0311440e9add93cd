// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: a loaded ad.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
	private InterstitialAdEventListener listener;

	InterstitialAd(String adUnitId) {
		super(adUnitId, "interstitial");
	}

	public void setAdEventListener(InterstitialAdEventListener listener) {
		this.listener = listener;
	}

	public void show(Activity activity) {
		show(() -> { if (listener != null) listener.onAdShown(); },
				data -> { if (listener != null) listener.onAdImpression(data); },
				() -> { },
				() -> { if (listener != null) listener.onAdDismissed(); });
	}
}
