/*
 * Runs the billing context against products added to the billing client. Setup clears the Facebook
 * and Yandex instances, initializes Facebook and creates the Yandex context so purchases can be
 * logged to both, then awaits inapp initialize. An asynchronous call returns an id at once and
 * later sends an "async" event whose JSON holds that id together with a result or an error. The
 * await helper gives the answer for that id.
 */
package com.lorvibex.ane.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.android.billingclient.api.BillingClient;
import com.lorvibex.ane.Host;
import com.lorvibex.ane.facebook.FacebookExtension;
import com.lorvibex.ane.yandex.YandexExtension;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InappTest {
	private FREContext inapp;

	@Before
	public void start() throws Exception {
		FacebookExtension.Instance = null;
		YandexExtension.Instance = null;
		Host.call(Host.context("facebook"), "initialize", "app-id");
		Host.event("init");
		Host.context("yandex");
		// Gem is priced at 990000 micro-units, with "$0.99" as its display string. Later
		// assertions read both back.
		BillingClient.addProduct("gem", "Gem", "A gem", 990000, "USD", "$0.99");
		inapp = Host.context("inapp");
		assertTrue(Host.await(inapp, "initialize").getBoolean("result"));
	}

	private JSONObject result(String name, Object... args) throws Exception {
		return Host.await(inapp, name, args).getJSONObject("result");
	}

	private void connect() throws Exception {
		assertTrue(Host.await(inapp, "connect").getBoolean("result"));
	}

	@Test
	public void connectResolvesTrueAndASecondConnectWaitsForTheSameOutcome() throws Exception {
		assertTrue(!Host.call(inapp, "isConnected").getAsBool());
		int first = Host.call(inapp, "connect").getAsInt();
		connect();
		// Index 0 is the initialize answer. Index 1, the first connect answer, carries the id of
		// the call made before connect(), so both connects waited on one outcome.
		assertEquals(first, new JSONObject(Host.events("async").get(1)).getInt("id"));
		assertTrue(Host.call(inapp, "isConnected").getAsBool());
	}

	@Test
	public void callsBeforeConnectRefuse() throws Exception {
		for (String name : new String[] {"queryProducts", "purchase", "queryPurchases", "consumePurchase"}) {
			assertEquals("billing client is not ready", Host.await(inapp, name, "gem").getString("error"));
		}
	}

	@Test
	public void queryProductsGivesTheKnownProducts() throws Exception {
		connect();
		// Unknown ids are left out rather than failing the query, so one product comes back.
		JSONObject answer = result("queryProducts", "gem,unknown");
		assertEquals("ok", answer.getString("status"));
		JSONArray products = answer.getJSONArray("products");
		assertEquals(1, products.length());
		assertEquals("{\"product_id\":\"gem\",\"price_string\":\"$0.99\",\"currency\":\"USD\",\"price\":990000}", products.get(0).toString());
	}

	@Test
	public void purchaseNeedsAQueriedProductAndAnswersUnpaid() throws Exception {
		connect();
		// Purchase relies on details cached by an earlier queryProducts. Without that query the id
		// is not found.
		assertEquals("sku 'gem' not found", Host.await(inapp, "purchase", "gem").getString("error"));
		result("queryProducts", "gem");
		// The flow answers user_canceled here because no payment is made.
		assertEquals("user_canceled", result("purchase", "gem").getString("status"));
	}

	@Test
	public void aSecondPurchaseCancelsTheFirstAndALateUpdateIsAnEvent() throws Exception {
		connect();
		result("queryProducts", "gem");
		int first = Host.call(inapp, "purchase", "gem").getAsInt();
		assertEquals("user_canceled", result("purchase", "gem").getString("status"));
		// The second-to-last async event is the first purchase, rejected with canceled. The last
		// is the second purchase's answer. The first flow's late update then arrives as a
		// purchases_update event.
		JSONObject cancelled = new JSONObject(Host.events("async").get(Host.events("async").size() - 2));
		assertEquals(first, cancelled.getInt("id"));
		assertEquals("canceled", cancelled.getString("error"));
		assertEquals("user_canceled", new JSONObject(Host.event("purchases_update")).getString("status"));
	}

	@Test
	public void ownedPurchasesAreLoggedAndConsumedOnce() throws Exception {
		connect();
		String token = BillingClient.grantPurchase(Host.activity(), "gem").getPurchaseToken();
		JSONObject purchase = result("queryPurchases").getJSONArray("purchases").getJSONObject(0);
		assertEquals("gem", purchase.getString("product_id"));
		assertEquals(token, purchase.getString("purchase_id"));
		// Lets queued work run before the logs written for the owned purchase are read.
		Host.idle();
		List<ShadowLog.LogItem> facebook = ShadowLog.getLogsForTag("FacebookAppEvents");
		assertTrue(facebook.get(facebook.size() - 1).msg.startsWith("purchase 0.990 USD"));
		List<ShadowLog.LogItem> metrica = ShadowLog.getLogsForTag("AppMetrica");
		// AppMetrica receives the raw 990000 micro-units, while Facebook receives the converted
		// 0.990.
		assertTrue(metrica.get(metrica.size() - 1).msg.startsWith("revenue 990000 USD product=gem"));
		assertTrue(Host.await(inapp, "consumePurchase", token).getBoolean("result"));
		// Consuming the same token a second time is refused with the billing response name and
		// message, and the purchase no longer shows in the next query.
		assertEquals("item_not_owned: Item is not owned by the user", Host.await(inapp, "consumePurchase", token).getString("error"));
		assertEquals(0, result("queryPurchases").getJSONArray("purchases").length());
	}
}
