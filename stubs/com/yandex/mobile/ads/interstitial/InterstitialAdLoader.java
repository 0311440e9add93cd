// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: loads ads for one listener.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.FullScreenAd;

public class InterstitialAdLoader extends FullScreenAd.Loading {
	private InterstitialAdLoadListener listener;

	public InterstitialAdLoader(Context context) {
	}

	public void setAdLoadListener(InterstitialAdLoadListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequestConfiguration config) {
		start(config, () -> listener.onAdLoaded(new InterstitialAd(config.adUnitId)), error -> listener.onAdFailedToLoad(error));
	}

	public void cancelLoading() {
		cancel();
	}
}
