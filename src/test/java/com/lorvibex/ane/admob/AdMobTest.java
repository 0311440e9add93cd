/*
 * Tests the admob context through Host. It covers initialization resolving true once, rewarded and
 * interstitial ads loading and showing with their status events, privacy options, and refusals
 * before initialization. It also checks that a second load overrides a pending one, that a second
 * show fails until the next load, and that an empty unit id fails.
 */
package com.lorvibex.ane.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.lorvibex.ane.Host;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
	private FREContext admob;

	@Before
	public void start() {
		// Resets the static instance before this test's admob context is created.
		AdMobExtension.Instance = null;
		// The debug context is initialized before admob, as Example also does.
		Host.call(Host.context("debug"), "initialize", true, null);
		admob = Host.context("admob");
	}

	private void initialize() throws Exception {
		assertTrue(Host.await(admob, "initialize").getBoolean("result"));
	}

	@Test
	public void initializeGathersConsentThenResolvesTrueOnce() throws Exception {
		initialize();
		// Exactly one async event: initialize resolved once.
		assertEquals(1, Host.events("async").size());
	}

	@Test
	public void aRewardedAdLoadsAndShowsWithItsReward() throws Exception {
		initialize();
		assertTrue(Host.await(admob, "rewarded_load", "unit-r").getBoolean("result"));
		assertTrue(Host.call(admob, "rewarded_is_loaded", "unit-r").getAsBool());
		assertTrue(Host.await(admob, "rewarded_show", "unit-r").getBoolean("result"));
		// Showing consumes the loaded ad, so is_loaded turns false.
		assertFalse(Host.call(admob, "rewarded_is_loaded", "unit-r").getAsBool());
		// Each level is "event:unit", with shown before impression.
		assertEquals(List.of("shown:unit-r", "impression:unit-r"), Host.events("rewarded_ad_status"));
	}

	@Test
	public void anInterstitialAdLoadsAndShowsWithAnImpression() throws Exception {
		initialize();
		assertTrue(Host.await(admob, "interstitial_load", "unit-i").getBoolean("result"));
		assertTrue(Host.call(admob, "interstitial_is_loaded", "unit-i").getAsBool());
		assertTrue(Host.await(admob, "interstitial_show", "unit-i").getBoolean("result"));
		assertEquals(List.of("shown:unit-i", "impression:unit-i"), Host.events("interstitial_ad_status"));
	}

	@Test
	public void privacyOptionsAreRequiredAfterConsentAndShow() throws Exception {
		initialize();
		assertTrue(Host.call(admob, "is_privacy_options_required").getAsBool());
		assertTrue(Host.await(admob, "show_privacy_options").getBoolean("result"));
	}

	@Test
	public void callsBeforeInitializationRefuse() throws Exception {
		for (String name : new String[] {"rewarded_load", "rewarded_show", "interstitial_load", "interstitial_show", "show_privacy_options"}) {
			// The "unit" argument is passed to every name, including show_privacy_options.
			assertEquals("not initialized", Host.await(admob, name, "unit").getString("error"));
		}
		// The sync queries answer false instead of failing.
		assertFalse(Host.call(admob, "rewarded_is_loaded", "unit").getAsBool());
		assertFalse(Host.call(admob, "interstitial_is_loaded", "unit").getAsBool());
		assertFalse(Host.call(admob, "is_privacy_options_required").getAsBool());
	}

	@Test
	public void aSecondLoadBeforeTheFirstAnswersOverridesIt() throws Exception {
		initialize();
		// The first load's id is kept without waiting, so the second load starts while the first
		// is pending.
		int first = Host.call(admob, "rewarded_load", "unit").getAsInt();
		assertTrue(Host.await(admob, "rewarded_load", "unit").getBoolean("result"));
		// Index 1, because the first async event is initialize's and the second is the first
		// load's rejection.
		JSONObject overridden = new JSONObject(Host.events("async").get(1));
		// The rejection carries the first operation's id, so the game can match it to that call.
		assertEquals(first, overridden.getInt("id"));
		assertEquals("overriden", overridden.getString("error"));
	}

	@Test
	public void aSecondShowIsNotLoaded() throws Exception {
		initialize();
		Host.await(admob, "interstitial_load", "unit");
		Host.await(admob, "interstitial_show", "unit");
		// The shown ad is gone, so this third call has nothing loaded.
		assertEquals("not loaded", Host.await(admob, "interstitial_show", "unit").getString("error"));
	}

	@Test
	public void aFailedLoadRejectsWithTheError() throws Exception {
		initialize();
		// An empty unit id fails to load, and the SDK's error text comes back as the rejection.
		assertTrue(Host.await(admob, "rewarded_load", "").getString("error").contains("Invalid ad unit id"));
	}
}
