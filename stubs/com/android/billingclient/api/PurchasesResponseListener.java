// Stand-in for Google Play Billing, a billing service that is not rebuilt: a callback.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> purchases);
}
