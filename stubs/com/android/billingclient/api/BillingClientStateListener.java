// Stand-in for Google Play Billing, a billing service that is not rebuilt: a callback.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
