// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: start-up callback.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
	void onInitializationCompleted();
}
