// Stand-in for Google Play Billing, a billing service that is not rebuilt: a callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult result, String purchaseToken);
}
