// Stand-in for Google Play Billing, a billing service that is not rebuilt: which purchases to query.
package com.android.billingclient.api;

public class QueryPurchasesParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
