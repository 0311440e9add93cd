// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: the reward a user earned.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
