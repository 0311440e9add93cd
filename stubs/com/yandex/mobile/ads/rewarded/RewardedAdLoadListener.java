// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: load callback.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

public interface RewardedAdLoadListener {
	void onAdLoaded(RewardedAd ad);

	void onAdFailedToLoad(AdRequestError error);
}
