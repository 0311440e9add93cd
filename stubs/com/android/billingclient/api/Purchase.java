// Stand-in for Google Play Billing, a billing service that is not rebuilt: an owned purchase, read from its
// original JSON (orderId, packageName, productId, purchaseTime, purchaseToken). The stand-in has no
// Play signing key, so the signature is empty.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final JSONObject json;

	public Purchase(String originalJson) {
		this.originalJson = originalJson;
		try {
			json = new JSONObject(originalJson);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public List<String> getProducts() {
		return Collections.singletonList(json.optString("productId"));
	}

	public List<String> getSkus() {
		return getProducts();
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return "";
	}
}
