// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: the reward a user earned.
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
