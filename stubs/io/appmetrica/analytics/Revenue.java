// Stand-in for AppMetrica, an analytics service that is not rebuilt: a revenue report.
package io.appmetrica.analytics;

import java.util.Currency;

/**
 * The builders fill one Revenue or Receipt in place, and build returns that same object, whose
 * toString gives the price in micros, currency, product, payload and receipt for the log line.
 */
public class Revenue {
	private final long priceMicros;
	private final Currency currency;
	private String productID;
	private String payload;
	private Receipt receipt;

	private Revenue(long priceMicros, Currency currency) {
		this.priceMicros = priceMicros;
		this.currency = currency;
	}

	public static Builder newBuilder(long priceMicros, Currency currency) {
		return new Builder(new Revenue(priceMicros, currency));
	}

	@Override
	public String toString() {
		return priceMicros + " " + currency + " product=" + productID + " payload=" + payload
				+ (receipt == null ? "" : " receipt=" + receipt.data + " signature=" + receipt.signature);
	}

	public static class Builder {
		private final Revenue revenue;

		Builder(Revenue revenue) {
			this.revenue = revenue;
		}

		public Builder withProductID(String productID) {
			revenue.productID = productID;
			return this;
		}

		public Builder withPayload(String payload) {
			revenue.payload = payload;
			return this;
		}

		public Builder withReceipt(Receipt receipt) {
			revenue.receipt = receipt;
			return this;
		}

		public Revenue build() {
			return revenue;
		}
	}

	public static class Receipt {
		private String data;
		private String signature;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private final Receipt receipt = new Receipt();

			public Builder withData(String data) {
				receipt.data = data;
				return this;
			}

			public Builder withSignature(String signature) {
				receipt.signature = signature;
				return this;
			}

			public Receipt build() {
				return receipt;
			}
		}
	}
}
