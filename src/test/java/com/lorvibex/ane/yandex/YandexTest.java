/*
 * Robolectric tests of the Yandex extension. AppMetrica reports are read back in order from log
 * messages under the "AppMetrica" tag. Ad outcomes are read from the "rewarded_ad_status",
 * "inter_ad_status" and "async" event channels. Profile updates wait until the next event or
 * "$identify" and then go out only for keys whose values changed. Rewarded and interstitial ads
 * follow load, is_loaded and show, and each impression reports its revenue.
 */
package com.lorvibex.ane.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.lorvibex.ane.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YandexTest {
	private FREContext yandex;

	@Before
	public void start() {
		// The static instance is cleared before Host.context, so each test starts without the
		// extension the previous test left there.
		YandexExtension.Instance = null;
		yandex = Host.context("yandex");
	}

	/**
	 * Every AppMetrica log message, oldest first; the assertions compare these strings exactly.
	 */
	private static List<String> reports() {
		List<String> reports = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
			reports.add(item.msg);
		}
		return reports;
	}

	private static String lastReport() {
		List<String> reports = reports();
		// With no report yet, this index is -1 and get throws IndexOutOfBoundsException.
		return reports.get(reports.size() - 1);
	}

	@Test
	public void initializeMetricaActivates() {
		assertTrue(Host.call(yandex, "initialize_metrica", "api-key").getAsBool());
		// The first report of a fresh extension is "activate" followed by the key.
		assertEquals("activate api-key", reports().get(0));
	}

	@Test
	public void profileChangesGoBeforeTheEventAndIdentifyOnlyFlushes() {
		Host.call(yandex, "metrica_update_user", "{\"level\":3}");
		Host.call(yandex, "metrica_send_event", "win", "{\"x\":1}");
		// The buffered profile change is reported before the event that flushes it, and the
		// integer 3 comes out as the double 3.0.
		assertEquals(List.of("profile level=3.0", "event win {\"x\":1}"), reports());
		Host.call(yandex, "metrica_update_user", "{\"level\":4}");
		Host.call(yandex, "metrica_send_event", "$identify", "{}");
		assertEquals("profile level=4.0", lastReport());
		// "$identify" flushes the pending profile but sends no event of its own, so the count
		// stays at three: profile, event, profile.
		assertEquals(3, reports().size());
	}

	@Test
	public void onlyChangedKeysAreReportedByType() {
		Host.call(yandex, "metrica_update_user", "{\"name\":\"Ann\",\"score\":1.5,\"vip\":true,\"level\":3,\"clan\":null}");
		Host.call(yandex, "metrica_send_event", "$identify", "{}");
		String profile = lastReport();
		// Each type has its own form: strings quoted, doubles and booleans as they are, integers
		// as doubles, and null as "<key> reset".
		for (String change : new String[] {"name=\"Ann\"", "score=1.5", "vip=true", "level=3.0", "clan reset"}) {
			assertTrue(profile, profile.contains(change));
		}
		Host.call(yandex, "metrica_update_user", "{\"name\":\"Ann\",\"score\":2.5,\"clan\":null}");
		Host.call(yandex, "metrica_send_event", "$identify", "{}");
		// On the second update name is unchanged and clan is still null, so only score, from 1.5
		// to 2.5, is reported.
		assertEquals("profile score=2.5", lastReport());
	}

	@Test
	public void resetUserReplacesTheParamsOrClearsTheId() {
		Host.call(yandex, "metrica_update_user", "{\"name\":\"Ann\"}");
		Host.call(yandex, "metrica_reset_user", "u2", "{\"name\":\"Ann\"}");
		// After a reset the same name counts as new again: the id goes out first, then the params
		// in full.
		assertEquals(List.of("profile id u2", "profile name=\"Ann\""), reports());
		Host.call(yandex, "metrica_reset_user", null, null);
		// Resetting with a null id and null params reports only the cleared id.
		assertEquals("profile id null", lastReport());
	}

	@Test
	public void initializeAdsResolvesTrue() throws Exception {
		assertTrue(Host.await(yandex, "initialize_ads").getBoolean("result"));
	}

	@Test
	public void aRewardedAdLoadsShowsRewardsAndReportsRevenue() throws Exception {
		assertTrue(Host.await(yandex, "rewarded_load", "R-1").getBoolean("result"));
		assertTrue(Host.call(yandex, "rewarded_is_loaded", "R-1").getAsBool());
		assertTrue(Host.await(yandex, "rewarded_show", "R-1").getBoolean("result"));
		// A shown rewarded ad is no longer loaded, so every show needs a new load.
		assertFalse(Host.call(yandex, "rewarded_is_loaded", "R-1").getAsBool());
		assertEquals(List.of("shown:R-1", "rewarded:R-1"), Host.events("rewarded_ad_status"));
		String revenue = lastReport();
		// 1250000 is a revenue in micros; the block id "R-1" goes out as the product.
		assertTrue(revenue, revenue.startsWith("revenue 1250000 RUB product=R-1 payload="));
		JSONObject payload = new JSONObject(revenue.substring(revenue.indexOf('{')));
		assertEquals("Yandex", payload.getString("network.name"));
		// The payload keeps the nested network name as the dotted key "network.name" and leaves
		// out blockId, revenue and the network object.
		assertFalse(payload.has("blockId") || payload.has("revenue") || payload.has("network"));
	}

	@Test
	public void anInterstitialAdLoadsAndShows() throws Exception {
		assertTrue(Host.await(yandex, "interstitial_load", "I-1").getBoolean("result"));
		assertTrue(Host.call(yandex, "interstitial_is_loaded", "I-1").getAsBool());
		assertTrue(Host.await(yandex, "interstitial_show", "I-1").getBoolean("result"));
		assertEquals(List.of("shown:I-1", "impression:I-1"), Host.events("inter_ad_status"));
		// A second show with no new load rejects with "not loaded".
		assertEquals("not loaded", Host.await(yandex, "interstitial_show", "I-1").getString("error"));
	}

	@Test
	public void revenueMicrosAreTruncated() {
		((YandexExtension) yandex).reportImpression(() -> "{\"currency\":\"USD\",\"revenue\":0.0000019,\"blockId\":\"B\",\"precision\":\"estimated\"}");
		// 0.0000019 × 1,000,000 = 1.9 micros, cut down to 1; blockId and revenue come out of the
		// payload, while currency and precision stay.
		assertEquals("revenue 1 USD product=B payload={\"currency\":\"USD\",\"precision\":\"estimated\"}", lastReport());
	}

	@Test
	public void aSecondLoadBeforeTheFirstAnswersRejectsTheFirst() throws Exception {
		// The first load is left unanswered, so the second load on the same block id has to settle
		// it.
		int first = Host.call(yandex, "rewarded_load", "R-2").getAsInt();
		assertTrue(Host.await(yandex, "rewarded_load", "R-2").getBoolean("result"));
		JSONObject rejected = new JSONObject(Host.events("async").get(0));
		assertEquals(first, rejected.getInt("id"));
		// The first load is rejected with the word "overriden", spelled as the extension sends it,
		// so only the second load resolves and there are just two async events.
		assertEquals("overriden", rejected.getString("error"));
		assertEquals(2, Host.events("async").size());
	}

	@Test
	public void aFailedLoadRejectsWithItsError() throws Exception {
		// An empty block id fails to load, and the rejection carries the ad error's own text.
		assertTrue(Host.await(yandex, "interstitial_load", "").getString("error").startsWith("AdRequestError(code=2"));
	}
}
