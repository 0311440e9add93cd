// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: a loaded ad.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.FullScreenAd;

public class RewardedAd extends FullScreenAd {
	private RewardedAdEventListener listener;

	RewardedAd(String adUnitId) {
		super(adUnitId, "rewarded");
	}

	public void setAdEventListener(RewardedAdEventListener listener) {
		this.listener = listener;
	}

	public void show(Activity activity) {
		show(() -> { if (listener != null) listener.onAdShown(); },
				data -> { if (listener != null) listener.onAdImpression(data); },
				() -> { if (listener != null) listener.onRewarded(new Reward()); },
				() -> { if (listener != null) listener.onAdDismissed(); });
	}
}
