// Stand-in for the Yandex Mobile Ads SDK, an ad service that is not rebuilt: what rewarded and interstitial ads and
// their loaders share. A load succeeds unless the unit id is empty, and answers on the main looper
// unless cancelled first. A show runs shown, impression (with the revenue of this ad), reward
// (rewarded ads), dismissed.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenAd {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private final String adType;

	protected FullScreenAd(String adUnitId, String adType) {
		this.adUnitId = adUnitId;
		this.adType = adType;
	}

	/** A pending load, cancelled by the next cancelLoading. */
	public static class Loading {
		private Runnable pending;

		public void start(AdRequestConfiguration config, Runnable loaded, java.util.function.Consumer<AdRequestError> failed) {
			Log.d("YandexAds", "load " + config.adUnitId);
			Runnable answer = config.adUnitId.isEmpty() ? () -> failed.accept(new AdRequestError(2, "Invalid ad unit id")) : loaded;
			pending = () -> {
				pending = null;
				answer.run();
			};
			main.post(pending);
		}

		public void cancel() {
			if (pending != null) {
				main.removeCallbacks(pending);
				pending = null;
			}
		}
	}

	protected void show(Runnable shown, java.util.function.Consumer<ImpressionData> impression, Runnable reward, Runnable dismissed) {
		Log.d("YandexAds", "show " + adUnitId);
		String data;
		try {
			data = new JSONObject().put("currency", "RUB").put("revenue", 1.25).put("revenueUSD", 0.0125).put("blockId", adUnitId)
					.put("adType", adType).put("network", new JSONObject().put("name", "Yandex").put("adapter", "Yandex")).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(shown);
		main.post(() -> impression.accept(() -> data));
		main.post(reward);
		main.post(dismissed);
	}
}
