/*
 * Wraps the Google Play Billing client for an AIR extension: declared functions create the client,
 * connect it, query products and purchases, launch purchases and consume them, each settling an
 * AsyncOperation. connectionStatus and the queue of pending connect operations let concurrent
 * connect calls share one startConnection attempt, all resolved together in
 * onBillingSetupFinished. Product queries fill the skus cache, which purchase and the ISkuProvider
 * methods read, so an id must be queried before it can be bought. Purchase results arrive in
 * onPurchasesUpdated, which resolves the single outstanding billing_request or, when none is
 * pending, dispatches a "purchases_update" event.
 */
package com.lorvibex.ane.inapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.facebook.FacebookExtension;
import com.lorvibex.ane.utils.AsyncOperation;
import com.lorvibex.ane.utils.IAction;
import com.lorvibex.ane.utils.IAction2;
import com.lorvibex.ane.utils.IFREAsyncFunction;
import com.lorvibex.ane.utils.IFREFunction;
import com.lorvibex.ane.yandex.YandexExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InappExtension
	extends
		ContextBase
	implements
		PurchasesUpdatedListener,
		BillingClientStateListener,
		ISkuProvider
{
	/**
	 * Created by the "initialize" function; every other function uses it, so initialize must be
	 * called first.
	 */
	private BillingClient billingClient;
	/**
	 * The one purchase awaiting a result from onPurchasesUpdated; null when no purchase flow is
	 * outstanding.
	 */
	private AsyncOperation billing_request;

	private static final int STATUS_DISCONNECTED = 0;
	private static final int STATUS_CONNECTED = 1;
	private static final int STATUS_CONNECTING = 2;

	/**
	 * Tracks connection progress separately from billingClient.isReady(), so overlapping connect
	 * calls don't start a second connection.
	 */
	private int connectionStatus = STATUS_DISCONNECTED;
	/**
	 * Connect operations waiting on the current startConnection attempt; all are settled and the
	 * list cleared in onBillingSetupFinished.
	 */
	private final ArrayList<AsyncOperation> connection_asyncs = new ArrayList<>();
	/**
	 * Product details keyed by product id, filled by query_products and read by purchase and
	 * get_sku; entries are added or replaced, never removed.
	 */
	private final Dictionary<String, ProductDetails> skus = new Hashtable<>();

	@Override
	public String getTag() {
		return "inapp";
	}

	@Override
	public void declareFunctions() {
		asyncFunction("initialize", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation async, FREContext ctx, FREObject[] args) throws Throwable {
				log("Creating Billing client.");
				// Registers this object as the purchase-update listener and enables pending
				// one-time purchases; the client is not connected yet.
				billingClient = BillingClient
					.newBuilder(getActivity())
					.setListener(InappExtension.this)
					.enablePendingPurchases(PendingPurchasesParams.newBuilder()
						.enableOneTimeProducts()
						.build())
					.build();
				async.resolve_success(true);
			}
		});

		function("isConnected", new IFREFunction() {
			@Override
			public FREObject run(FREContext ctx, FREObject[] args) throws Throwable {
				// Reports the client's own readiness, not connectionStatus.
				return FREObject.newObject(billingClient.isReady());
			}
		});

		asyncFunction("connect", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation operation, FREContext ctx, FREObject[] freObjects) throws Throwable {
				// A CONNECTED status whose client is no longer ready is reset and treated like
				// DISCONNECTED, so it triggers a fresh connection instead of resolving falsely.
				if (connectionStatus == STATUS_DISCONNECTED || (connectionStatus == STATUS_CONNECTED && !billingClient.isReady())) {
					connectionStatus = STATUS_DISCONNECTED;
					connection_asyncs.add(operation);
					connect();
				}
				else if (connectionStatus == STATUS_CONNECTING) {
					// A connection is already in flight; this operation joins the queue and
					// settles with it.
					connection_asyncs.add(operation);
				}
				else {
					// Connected and ready: resolves at once without touching the client.
					operation.resolve_success(true);
				}
			}
		});

		asyncFunction("consumePurchase", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation async, FREContext ctx, FREObject[] args) throws Throwable {
				// Consuming needs a ready client, so callers should await connect first.
				if (!billingClient.isReady()) {
					throw new Exception("billing client is not ready");
				}

				// The purchase token, as reported in the "purchase_id" field of purchases_to_json
				// output.
				String purchaseToken = args[0].getAsString();

				log("consume started");

				ConsumeParams consumeParams = ConsumeParams.newBuilder()
					.setPurchaseToken(purchaseToken)
					.build();

				billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					public void onConsumeResponse(BillingResult result, String t) {
						try {
							if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								log("consumed");
								async.resolve_success(true);
							}
							else {
								log("consumption failed");
								// Rejects with the readable code name plus the debug message, e.g.
								// "item_not_owned: ...".
								async.resolve_error(result_to_string(result.getResponseCode())+": "+result.getDebugMessage());
							}
						} catch (Throwable e) {
							log("consume error");
							async.resolve_error(e);
						}
					}
				});
			}
		});

		asyncFunction("queryPurchases", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation async, FREContext ctx, FREObject[] args) throws Throwable {
				if (!billingClient.isReady()) {
					throw new Exception("billing client is not ready");
				}

				// Only one-time INAPP purchases are queried.
				QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build();

				billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list)  {
						// The owned purchases are reported to the Facebook and Yandex extensions
						// before the operation resolves.
						FacebookExtension.GetInstance().log_purchases(list, InappExtension.this);
						YandexExtension.GetInstance().logPurchases(list, InappExtension.this);

						// Resolves even when the code is not OK; the JSON then carries the status
						// name and an "error" field.
						async.resolve_success(purchases_to_json(result, list));
					}
				});
			}
		});

		asyncFunction("purchase", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
				if (!billingClient.isReady()) {
					throw new Exception("billing client is not ready");
				}

				String product_id = args[0].getAsString();

				// Only ids already fetched by a product query are in the cache; any other id fails
				// here before a flow starts.
				ProductDetails pd = skus.get(product_id);
				if (pd == null) {
					throw new Exception("sku '"+product_id+"' not found");
				}
				List<BillingFlowParams.ProductDetailsParams> productDetails = new ArrayList<>();
				productDetails.add(BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(pd)
					.build());

				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetails)
					.build();

				// Only one flow is tracked: an earlier unresolved purchase is rejected with
				// "canceled" so its caller is not left pending.
				if (billing_request != null) {
					billing_request.resolve_error("canceled");
					billing_request = null;
				}

				billing_request = operation;
				// The outcome arrives later in onPurchasesUpdated, which settles billing_request.
				billingClient.launchBillingFlow(getActivity(), billingFlowParams);
			}
		});

		asyncFunction("queryProducts", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation async, FREContext ctx, FREObject[] args) throws Throwable {
				String query = args[0].getAsString();

				// The argument is a comma-separated id list, e.g. "gems_10,gems_50" gives two ids;
				// parts are not trimmed, so " gems_50" would be queried with its leading space.
				String[] parts = query.split(",");
				List<String> skuList = Arrays.asList(parts);

				query_products(skuList, new IAction2<BillingResult, HashMap<String, ProductDetails>>() {
					@Override
					public void invoke(BillingResult result, HashMap<String,ProductDetails> product_details) {
						// This local list shadows the skus field; ids Play did not return are
						// simply absent from the result.
						ArrayList<ProductDetails> skus = new ArrayList<>(product_details.values());
						async.resolve_success(products_to_json(result, skus));
					}
				});
			}
		});
	}

	/**
	 * Builds one INAPP product entry per id, queries Play, stores every returned detail in skus,
	 * and hands completed a map of just this query's results keyed by product id.
	 */
	private void query_products(List<String> sku_list, IAction2<BillingResult, HashMap<String,ProductDetails>> completed) {
		if (!billingClient.isReady()) {
			// When not ready, no query is sent and completed is never invoked.
			throw new Error("billing client is not ready");
		}
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for (int i = 0; i < sku_list.size(); i++) {
			productList.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(sku_list.get(i))
				.setProductType(BillingClient.ProductType.INAPP)
				.build());
		}

		QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
		params.setProductList(productList);

		billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
			public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult queryProductDetailsResult) {
				HashMap<String, ProductDetails> result_list = new HashMap<>();
				// Duplicate ids collapse into one entry; unknown ids produce none.
				for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
					skus.put(details.getProductId(), details);
					result_list.put(details.getProductId(), details);
				}
				completed.invoke(result, result_list);
			}
		});
	}

	/**
	 * Set to CONNECTING before starting, so connect calls arriving meanwhile queue instead of
	 * starting again; the outcome arrives in onBillingSetupFinished.
	 */
	public void connect() {
		connectionStatus = STATUS_CONNECTING;
		billingClient.startConnection(this);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			log("connection succeeded");

			connectionStatus = STATUS_CONNECTED;
			// Every queued connect operation shares this one outcome.
			for (AsyncOperation operation : connection_asyncs) {
				operation.resolve_success(true);
			}
		}
		else {
			log("connection failed ("+result_to_string(billingResult.getResponseCode())+"): "+billingResult.getDebugMessage());

			connectionStatus = STATUS_DISCONNECTED;
			for (AsyncOperation operation : connection_asyncs) {
				operation.resolve_error(new Exception("connection failed ("+result_to_string(billingResult.getResponseCode())+"): "+billingResult.getDebugMessage()));
			}
		}
		// Cleared after either outcome so the next attempt begins with an empty queue.
		connection_asyncs.clear();
	}

	/**
	 * Turns a billing response code into the lowercase name used in "status" fields and error
	 * texts; unlisted codes become "invalid_code".
	 */
	private String result_to_string(int res_code) {
		switch(res_code) {
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED : return "service_disconnected";
			case BillingClient.BillingResponseCode.OK : return "ok";
			case BillingClient.BillingResponseCode.USER_CANCELED : return "user_canceled";
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: return "service_unavailable";
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: return "billing_unavailable";
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: return "item_unavailable";
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR: return "developer_error";
			case BillingClient.BillingResponseCode.ERROR: return "error";
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: return "item_already_owned";
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: return "item_not_owned";
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: return "feature_not_supported";
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: return "service_timeout";
			default: return "invalid_code";
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// Only the status changes; the next connect call sees DISCONNECTED and starts a new
		// connection.
		connectionStatus = STATUS_DISCONNECTED;
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
		// list can be null, in which case the analytics extensions are not called.
		if (list != null) {
			FacebookExtension.GetInstance().log_purchases(list, this);
			YandexExtension.GetInstance().logPurchases(list, this);
		}

		// With no purchase call waiting, the update goes out as a "purchases_update" event
		// carrying the JSON as a string.
		if (billing_request == null) {
			dispatchStatusEventAsync("purchases_update", purchases_to_json(result, list).toString());
		}
		else {
			// Resolved whatever the result code, then cleared so later updates go out as events.
			billing_request.resolve_success(purchases_to_json(result, list));
			billing_request = null;
		}
	}

	/**
	 * Produces {status, products:[{product_id, price_string, currency, price}], error}; price
	 * fields appear only with one-time offer details, price is in micros (e.g. 1990000 for 1.99),
	 * and error only when the code is not OK.
	 */
	private JSONObject products_to_json(BillingResult result, List<ProductDetails> skus) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("status", result_to_string(result.getResponseCode()));

			if (skus != null) {
				JSONArray sku_array = new JSONArray();
				for (ProductDetails sku : skus) {
					JSONObject sku_obj = new JSONObject();
					sku_obj.put("product_id", sku.getProductId());

					ProductDetails.OneTimePurchaseOfferDetails offerDetails = sku.getOneTimePurchaseOfferDetails();
					if (offerDetails != null) {
						sku_obj.put("price_string", offerDetails.getFormattedPrice());
						sku_obj.put("currency", offerDetails.getPriceCurrencyCode());
						sku_obj.put("price", offerDetails.getPriceAmountMicros());
					}

					sku_array.put(sku_obj);
				}
				obj.put("products", sku_array);
			}

			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				obj.put("error", result.getDebugMessage());
			}
		}
		catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * Logs each purchase's product list, then builds {status, purchases:[{product_id,
	 * purchase_id}], error}, where purchase_id is the token consumePurchase expects.
	 */
	private JSONObject purchases_to_json(BillingResult result, List<Purchase> purchases) {
		log("got purchases");
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				log("purchase "+purchase.getSkus().toString());
			}
		}
		log("end purchases");

		JSONObject obj = new JSONObject();
		try {
			obj.put("status", result_to_string(result.getResponseCode()));

			if (purchases != null) {
				JSONArray purchases_array = new JSONArray();
				for (Purchase purchase : purchases) {
					// Purchases not covering exactly one product are left out, since each entry
					// records a single product_id.
					if (purchase.getSkus().size() != 1) {
						continue;
					}

					JSONObject purchase_obj = new JSONObject();
					purchase_obj.put("product_id", purchase.getSkus().get(0));

					purchase_obj.put("purchase_id", purchase.getPurchaseToken());

					purchases_array.put(purchase_obj);
				}
				obj.put("purchases", purchases_array);
			}

			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				obj.put("error", result.getDebugMessage());
			}
		}
		catch (JSONException e) {
		}
		return obj;
	}

	@Override
	public ProductDetails get_sku(String id) {
		// Null for ids not yet fetched by a product query.
		return skus.get(id);
	}

	@Override
	public void query_sku_async(List<String> list, IAction<HashMap<String, ProductDetails>> action) {
		// Drops the BillingResult, so action gets only the details map, which is empty when Play
		// returns no details.
		query_products(list, new IAction2<BillingResult, HashMap<String, ProductDetails>>() {
			@Override
			public void invoke(BillingResult billingResult, HashMap<String, ProductDetails> details) {
				action.invoke(details);
			}
		});
	}

	@Override
	public void dispose() {

	}
}
