// Stand-in for Google Play Billing, a billing service that is not rebuilt: what to buy.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
	final List<ProductDetails> products = new ArrayList<>();

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			for (ProductDetailsParams item : list) {
				params.products.add(item.details);
			}
			return this;
		}

		/**
		 * This stub builds even with no product details set, unlike Play Billing, whose builder
		 * throws when the list is empty.
		 */
		public BillingFlowParams build() {
			return params;
		}
	}

	public static class ProductDetailsParams {
		private ProductDetails details;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private final ProductDetailsParams params = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails details) {
				params.details = details;
				return this;
			}

			public ProductDetailsParams build() {
				return params;
			}
		}
	}
}
