// Stand-in for Google Play Billing, a billing service that is not rebuilt: the products found.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {
	private final List<ProductDetails> details;

	QueryProductDetailsResult(List<ProductDetails> details) {
		this.details = details;
	}

	public List<ProductDetails> getProductDetailsList() {
		return details;
	}
}
