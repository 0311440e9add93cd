// Stand-in for Google Play Billing, a billing service that is not rebuilt: a product of the catalogue.
package com.android.billingclient.api;

public class ProductDetails {
	private final String productId;
	private final String title;
	private final String description;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, String title, String description, OneTimePurchaseOfferDetails offer) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.offer = offer;
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * This stub reports every product as "inapp", unlike Play Billing, which returns the product's
	 * own type, such as "subs".
	 */
	public String getProductType() {
		return BillingClient.ProductType.INAPP;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}

	public static class OneTimePurchaseOfferDetails {
		private final long priceAmountMicros;
		private final String priceCurrencyCode;
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
			this.formattedPrice = formattedPrice;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
