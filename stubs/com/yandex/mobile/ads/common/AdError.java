// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: an error while showing.
package com.yandex.mobile.ads.common;

public class AdError {
	private final String description;

	public AdError(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "AdError(" + description + ")";
	}
}
