// Stand-in for Google Play Billing, a billing service that is not rebuilt: which products to describe.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
	final List<Product> products;

	QueryProductDetailsParams(List<Product> products) {
		this.products = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<Product> products;

		public Builder setProductList(List<Product> list) {
			products = list;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(products);
		}
	}

	public static class Product {
		final String id;

		Product(String id) {
			this.id = id;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private String id;

			public Builder setProductId(String productId) {
				id = productId;
				return this;
			}

			/**
			 * The product type is dropped in this stub, unlike Play Billing, which keeps it on
			 * each product.
			 */
			public Builder setProductType(String productType) {
				return this;
			}

			public Product build() {
				return new Product(id);
			}
		}
	}
}
