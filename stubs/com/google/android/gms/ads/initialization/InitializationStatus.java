// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt: the SDK's start-up status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
