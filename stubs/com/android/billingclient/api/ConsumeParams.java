// Stand-in for Google Play Billing, a billing service that is not rebuilt: what to consume.
package com.android.billingclient.api;

public class ConsumeParams {
	final String purchaseToken;

	ConsumeParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private String purchaseToken;

		public Builder setPurchaseToken(String token) {
			purchaseToken = token;
			return this;
		}

		public ConsumeParams build() {
			return new ConsumeParams(purchaseToken);
		}
	}
}
