// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: events of a shown ad.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface InterstitialAdEventListener {
	void onAdShown();

	void onAdFailedToShow(AdError adError);

	void onAdDismissed();

	void onAdClicked();

	void onAdImpression(ImpressionData impressionData);
}
