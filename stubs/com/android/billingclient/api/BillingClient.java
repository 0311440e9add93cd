// Stand-in for Google Play Billing, a billing service that is not rebuilt: it answers unpaid. Connecting
// succeeds; product details come from a catalogue the host fills with addProduct; a purchase flow
// answers USER_CANCELED. Only a test's own call to grantPurchase makes a product owned (kept in the
// app's SharedPreferences); consuming it removes it. Callbacks arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
	public interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface ProductType {
		String INAPP = "inapp";
	}

	private static final Map<String, ProductDetails> catalogue = new HashMap<>();

	/** The host's part: puts a product into the store's catalogue. */
	public static void addProduct(String id, String title, String description, long priceMicros, String currency, String formattedPrice) {
		catalogue.put(id, new ProductDetails(id, title, description, new ProductDetails.OneTimePurchaseOfferDetails(priceMicros, currency, formattedPrice)));
	}

	/** A test's own call: the user now owns the product, as if bought elsewhere. */
	public static Purchase grantPurchase(Context context, String productId) throws JSONException {
		JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", context.getPackageName())
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", UUID.randomUUID().toString());
		owned(context).edit().putString(productId, json.toString()).commit();
		return new Purchase(json.toString());
	}

	private static SharedPreferences owned(Context context) {
		return context.getSharedPreferences("billing_owned", Context.MODE_PRIVATE);
	}

	private final Context context;
	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready;

	BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * The params are ignored here; nothing about pending purchases is recorded.
		 */
		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		/**
		 * This stub builds with no purchases listener set, unlike Play Billing, whose builder
		 * throws for a missing listener.
		 */
		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.products) {
			if (catalogue.containsKey(product.id)) {
				found.add(catalogue.get(product.id));
			}
		}
		main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String id = params.products.get(0).getProductId();
		Log.d("Billing", "purchase flow for " + id);
		// An owned product answers ITEM_ALREADY_OWNED and any other answers USER_CANCELED, so the
		// listener never receives a purchase list.
		BillingResult answer = owned(context).contains(id)
				? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned")
				: new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
		main.post(() -> listener.onPurchasesUpdated(answer, null));
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> purchases = new ArrayList<>();
		// The params are ignored: every owned product comes back, whatever product type was asked
		// for.
		for (Object json : owned(context).getAll().values()) {
			purchases.add(new Purchase((String) json));
		}
		main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		BillingResult answer = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
		for (Map.Entry<String, ?> entry : owned(context).getAll().entrySet()) {
			if (new Purchase((String) entry.getValue()).getPurchaseToken().equals(params.purchaseToken)) {
				owned(context).edit().remove(entry.getKey()).commit();
				answer = new BillingResult(BillingResponseCode.OK, "");
			}
		}
		BillingResult result = answer;
		main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
	}
}
