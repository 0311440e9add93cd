// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: a rewarded ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
		load(adUnitId, () -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		show(() -> listener.onUserEarnedReward(new RewardItem()));
	}
}
