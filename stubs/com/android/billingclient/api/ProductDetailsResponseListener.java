// Stand-in for Google Play Billing, a billing service that is not rebuilt: a callback.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
