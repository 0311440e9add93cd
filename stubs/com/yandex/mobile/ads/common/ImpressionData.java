// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: what an impression earned, as raw JSON.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
	String getRawData();
}
