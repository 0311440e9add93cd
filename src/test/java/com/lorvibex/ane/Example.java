/*
 * Runs each of the eleven contexts in turn against the simulated AIR host. For each one it creates
 * the context through Host, makes calls, waits for async answers or named status events, and plays
 * the user's side of the three login screens. After each context, show prints every FRE-tagged log
 * entry not yet printed, prefixed with that context's tag, so the output reads as the status
 * events in order.
 */
package com.lorvibex.ane;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.android.billingclient.api.BillingClient;
import com.lorvibex.ane.facebook.FacebookLoginActivity;
import com.lorvibex.ane.ok.OKLoginActivity;
import com.lorvibex.ane.vk.VKLoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: plays AIR's part under Robolectric (an Activity, the extension, each context, a
 * few calls) and prints the status events. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Index of the first FRE log entry not yet printed; show advances it so each event prints
	 * once.
	 */
	private int shown;

	@Test
	public void run() throws Exception {
		FREContext debug = Host.context("debug");
		Host.call(debug, "initialize", true, null);
		show("debug");

		FREContext admob = Host.context("admob");
		// await blocks until the async event with the returned id arrives, so each load finishes
		// before its show starts.
		Host.await(admob, "initialize");
		Host.await(admob, "rewarded_load", "example-unit");
		Host.await(admob, "rewarded_show", "example-unit");
		show("admob");

		FREContext facebook = Host.context("facebook");
		Host.call(facebook, "initialize", "example-app");
		// Waits for the init event before login, since initialize answers through that event and
		// not through its return value.
		Host.event("init");
		// login returns at once because it only starts FacebookLoginActivity; Host.login then
		// plays the screen.
		Host.call(facebook, "login", "email,public_profile");
		// The user's answer on Facebook's login screen.
		Host.login(FacebookLoginActivity.class, Activity.RESULT_OK, new Intent().putExtra("user_id", "1001")
				.putExtra("access_token", "example-token").putExtra("expires_in", 3600L).putExtra("granted", "email,public_profile"));
		Host.call(facebook, "graph", "me", "{}", "GET");
		show("facebook");

		// The store's catalogue (the host's part); the purchase answers unpaid.
		BillingClient.addProduct("example_gem", "Gem", "A gem", 990000, "USD", "$0.99");
		FREContext firebase = Host.context("firebase");
		Host.call(firebase, "initialize");
		Host.call(firebase, "query_token");
		// query_token's answer is awaited as a token_ok status event.
		Host.event("token_ok");
		show("firebase");

		FREContext inapp = Host.context("inapp");
		Host.await(inapp, "initialize");
		Host.await(inapp, "connect");
		Host.await(inapp, "queryProducts", "example_gem");
		Host.await(inapp, "purchase", "example_gem");
		show("inapp");

		Host.call(Host.context("kochava"), "initialize");
		show("kochava");

		FREContext notification = Host.context("notification");
		Host.call(notification, "initialize");
		Host.call(notification, "create_channel", "default");
		show("notification");

		FREContext ok = Host.context("ok");
		Host.await(ok, "initialize", "512000", "example-key");
		// OK's login is async; its id is kept so the answer can be awaited after the login screen
		// has been answered.
		int login = Host.call(ok, "login", "VALUABLE_ACCESS").getAsInt();
		// The user's answer on OK's login screen.
		Host.login(OKLoginActivity.class, Activity.RESULT_OK, new Intent().putExtra("access_token", "example-token").putExtra("session_secret_key", "s"));
		// answer polls the async events until one carries this id.
		Host.answer(login);
		Host.await(ok, "request", "users.getCurrentUser", new Object[0]);
		show("ok");

		FREContext support = Host.context("support");
		Host.call(support, "initialize");
		Host.call(support, "load_file", 1, "hello.txt");
		// load_file answers through a load_file_result event.
		Host.event("load_file_result");
		Host.call(support, "query_adid");
		Host.event("adid");
		show("support");

		FREContext vk = Host.context("vk");
		Host.await(vk, "initialize");
		Host.call(vk, "login", "user_friends");
		// The user's answer on VK's login screen.
		Host.login(VKLoginActivity.class, Activity.RESULT_OK, new Intent().putExtra("access_token", "example-token").putExtra("user_id", 1001));
		// The request arguments are a nested array of name/value pairs, which Host turns into
		// FREArrays.
		Host.await(vk, "request", "users.get", new Object[] {new Object[] {"user_ids", "1001"}});
		show("vk");

		FREContext yandex = Host.context("yandex");
		Host.call(yandex, "initialize_metrica", "example-key");
		Host.call(yandex, "metrica_send_event", "example_event", "{}");
		Host.await(yandex, "initialize_ads");
		Host.await(yandex, "interstitial_load", "example-block");
		Host.await(yandex, "interstitial_show", "example-block");
		show("yandex");
	}

	/**
	 * The sleep lets other threads post their events, and idle drains the main looper, before the
	 * log is read.
	 */
	private void show(String tag) throws InterruptedException {
		Thread.sleep(200);
		Host.idle();
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FRE");
		// Starts at shown, so events from earlier contexts are not printed again.
		for (; shown < events.size(); shown++) {
			System.out.println(tag + " status event: " + events.get(shown).msg);
		}
	}
}
