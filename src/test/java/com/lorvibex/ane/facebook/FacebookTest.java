/*
 * Drives the Facebook context through the host helper. Before each test the static instance is
 * cleared, the context is initialized with an app id, and the test waits for the init event. Login
 * is completed by answering the login activity with an intent that carries the token fields. App
 * events are checked through the newest message under the FacebookAppEvents log tag. The last test
 * calls log_purchases directly with a product provider that has nothing cached, to show that two
 * purchases of one product share a single details query.
 */
package com.lorvibex.ane.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.lorvibex.ane.Host;
import com.lorvibex.ane.inapp.ISkuProvider;
import com.lorvibex.ane.utils.IAction;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private FREContext facebook;

	@Before
	public void start() throws Exception {
		// Clears the static instance an earlier test may have left before the context is made.
		FacebookExtension.Instance = null;
		facebook = Host.context("facebook");
		Host.call(facebook, "initialize", "app-id");
		assertEquals("ok", Host.event("init"));
	}

	private void login() {
		Host.call(facebook, "login", "email,public_profile");
		// The answer carries user 42, token tok, a 3600-second expiry and two granted permissions,
		// which later assertions read back.
		Host.login(FacebookLoginActivity.class, Activity.RESULT_OK, new Intent().putExtra("user_id", "42").putExtra("access_token", "tok")
				.putExtra("expires_in", 3600L).putExtra("granted", "email,public_profile").putExtra("first_name", "Ann"));
	}

	/**
	 * Returns only the newest message under the tag, so each call checks the event logged last.
	 */
	private static String appEvent() {
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FacebookAppEvents");
		return events.get(events.size() - 1).msg;
	}

	@Test
	public void loginGivesTheTokenAndThePermissions() throws Exception {
		login();
		JSONObject result = new JSONObject(Host.event("login"));
		assertEquals("42", result.getJSONObject("token").getString("uid"));
		assertEquals(2, result.getJSONArray("granted").length());
	}

	@Test
	public void aCancelledLoginIsToldApart() throws Exception {
		Host.call(facebook, "login", "email");
		Host.login(FacebookLoginActivity.class, Activity.RESULT_CANCELED, null);
		// A cancel arrives as its own login_cancel event with empty text, and no login event
		// follows it.
		assertEquals("", Host.event("login_cancel"));
		assertTrue(Host.events("login").isEmpty());
	}

	@Test
	public void tokenAndProfileAfterLoginAndWithout() {
		// Before login, each getter returns a JSON object whose single key holds null.
		assertEquals("{\"token\":null}", Host.call(facebook, "getAccessToken").getAsString());
		assertEquals("{\"profile\":null}", Host.call(facebook, "getMyProfile").getAsString());
		login();
		assertEquals("{\"token\":{\"uid\":\"42\",\"token\":\"tok\",\"expired\":false}}", Host.call(facebook, "getAccessToken").getAsString());
		assertTrue(Host.call(facebook, "getMyProfile").getAsString().contains("\"first_name\":\"Ann\""));
		Host.call(facebook, "logout");
		assertEquals("{\"token\":null}", Host.call(facebook, "getAccessToken").getAsString());
	}

	@Test
	public void sendEventSumsTheValueAndDropsNestedParams() {
		Host.call(facebook, "send_event", "level_up", "{\"value\":5,\"level\":3,\"ok\":true}");
		// The value key is summed as a double, so 5 is logged as 5.0, and flat keys such as ok
		// stay as parameters.
		assertTrue(appEvent().startsWith("event level_up valueToSum=5.0"));
		assertTrue(appEvent().contains("ok=true"));
		Host.call(facebook, "send_event", "nested", "{\"a\":{\"b\":1}}");
		// The nested payload logs nothing, so the newest event is still level_up.
		assertTrue(appEvent().startsWith("event level_up"));
	}

	@Test
	public void graphAnswersWithItsRequestIdAndReusesIds() throws Exception {
		login();
		// PUT is not accepted, so no request id comes back.
		assertNull(Host.call(facebook, "graph", "me", "{}", "PUT"));
		// Ids start at 1, and each accepted request takes the next one, including the empty path
		// and POST.
		assertEquals(1, Host.call(facebook, "graph", "me", "{\"fields\":\"id\"}", "GET").getAsInt());
		assertEquals(2, Host.call(facebook, "graph", "", "{}", "GET").getAsInt());
		assertEquals(3, Host.call(facebook, "graph", "me", "{}", "POST").getAsInt());
		Host.idle();
		List<String> answers = Host.events("graph");
		// Each answer reads "id:flag:" followed by JSON, so substring(4) skips "1:1:" to reach the
		// body. The empty path answers with flag 0 and error code 100.
		assertTrue(answers.get(0).startsWith("1:1:{"));
		assertEquals("id", new JSONObject(answers.get(0).substring(4)).getJSONObject("params").getString("fields"));
		assertTrue(answers.get(1).startsWith("2:0:{\"code\":100"));
		// Once all three answers are in, their ids are handed out again highest first, 3 then 2
		// then 1, and only after that does counting go on to 4.
		assertEquals(3, Host.call(facebook, "graph", "me", "{}", "GET").getAsInt());
		assertEquals(2, Host.call(facebook, "graph", "me", "{}", "GET").getAsInt());
		assertEquals(1, Host.call(facebook, "graph", "me", "{}", "GET").getAsInt());
		assertEquals(4, Host.call(facebook, "graph", "me", "{}", "GET").getAsInt());
	}

	@Test
	public void requestMyProfileSendsProfileChanged() throws Exception {
		login();
		ShadowLog.clear();
		Host.call(facebook, "requestMyProfile");
		assertTrue(Host.event("profile_changed").contains("\"id\":\"42\""));
	}

	@Test
	public void resumeReactivatesAppEvents() {
		Host.call(facebook, "lifecycle", "resume");
		// Resume logs an activation that carries the app id given at initialize.
		assertEquals("activate app-id", appEvent());
	}

	@Test
	public void aPurchaseWithoutCachedDetailsIsLoggedAfterOneQuery() throws Exception {
		BillingClient.addProduct("gem", "Gem", "A gem", 990000, "USD", "$0.99");
		BillingClient client = BillingClient.newBuilder(Host.activity()).build();
		// A one-element array lets the anonymous provider count its calls.
		int[] queries = {0};
		ISkuProvider provider = new ISkuProvider() {
			public ProductDetails get_sku(String id) {
				// Nothing is cached, so the details for every purchase have to come from a query.
				return null;
			}

			public void query_sku_async(List<String> ids, IAction<HashMap<String, ProductDetails>> action) {
				queries[0]++;
				client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(List.of(QueryProductDetailsParams.Product
						.newBuilder().setProductId(ids.get(0)).build())).build(), (result, details) -> {
					HashMap<String, ProductDetails> found = new HashMap<>();
					found.put(ids.get(0), details.getProductDetailsList().get(0));
					action.invoke(found);
				});
			}
		};
		((FacebookExtension) facebook).log_purchases(List.of(BillingClient.grantPurchase(Host.activity(), "gem"),
				BillingClient.grantPurchase(Host.activity(), "gem")), provider);
		// Two purchases of the same product led to one query, so purchases that wait on one
		// product share it.
		assertEquals(1, queries[0]);
		Host.idle();
		// The price of 990000 micro-units is logged as 0.990 USD.
		assertTrue(appEvent().startsWith("purchase 0.990 USD"));
		assertTrue(appEvent().contains("fb_iap_product_id=gem"));
	}
}
