// Stand-in for Google Play Billing, a billing service that is not rebuilt: pending purchase settings.
package com.android.billingclient.api;

public class PendingPurchasesParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder enableOneTimeProducts() {
			return this;
		}

		public PendingPurchasesParams build() {
			return new PendingPurchasesParams();
		}
	}
}
