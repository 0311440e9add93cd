// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: loads ads for one listener.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.FullScreenAd;

public class RewardedAdLoader extends FullScreenAd.Loading {
	private RewardedAdLoadListener listener;

	public RewardedAdLoader(Context context) {
	}

	public void setAdLoadListener(RewardedAdLoadListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequestConfiguration config) {
		start(config, () -> listener.onAdLoaded(new RewardedAd(config.adUnitId)), error -> listener.onAdFailedToLoad(error));
	}

	public void cancelLoading() {
		cancel();
	}
}
