/*
 * Robolectric tests that drive the VK extension context through the Host helpers. A new context is
 * made and initialized before every test. Login runs as an asynchronous call: the test gets an
 * operation id, VKLoginActivity receives the user's answer, and the answer for that id is then
 * collected. The tests check that answer, the log lines under the "LorvibexANE/vk" and "VK" tags,
 * the "async" events, whether get_token accepts a token by its lifetime, and how request keeps its
 * parameter pairs.
 */
package com.lorvibex.ane.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.lorvibex.ane.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VKTest {
	/**
	 * A fresh context per test, made by start, so no login or token carries over between tests.
	 */
	private FREContext vk;

	@Before
	public void start() throws Exception {
		vk = Host.context("vk");
		// Initialize has to resolve true before anything else runs; initializeLogsTheFingerprints
		// also reads the log line it writes.
		assertTrue(Host.await(vk, "initialize").getBoolean("result"));
	}

	/** Logs in with the user's answer on VK's screen and gives the operation's answer. */
	private JSONObject login(String scopes, int resultCode, Intent answer) throws Exception {
		// The call returns only an async id at once; the result comes later and Host.answer(id)
		// fetches it after Host.login has delivered resultCode and answer to VKLoginActivity.
		int id = Host.call(vk, "login", scopes).getAsInt();
		Host.login(VKLoginActivity.class, resultCode, answer);
		return Host.answer(id);
	}

	/**
	 * A user answer holding a fixed token "tok" for user 7; in
	 * getTokenGivesAValidTokenOnlyAndLogoutClearsIt, -10 gives a token that get_token refuses and
	 * 3600 one it returns, and tests that need only a session pass 0.
	 */
	private static Intent token(long expiresIn) {
		return new Intent().putExtra("access_token", "tok").putExtra("user_id", 7).putExtra("expires_in", expiresIn);
	}

	@Test
	public void initializeLogsTheFingerprints() {
		// The second line under this tag must read "Found fingerprint: " followed by exactly 40
		// uppercase hex digits.
		assertTrue(ShadowLog.getLogsForTag("LorvibexANE/vk").get(1).msg.matches("Found fingerprint: [0-9A-F]{40}"));
	}

	@Test
	public void loginResolvesWithTheTokenAndMapsKnownScopesOnly() throws Exception {
		// Of the three scopes, only user_friends and post map, to FRIENDS and WALL, and photos is
		// dropped; the resolved token carries uid and token but no expiry.
		JSONObject answer = login("user_friends,post,photos", Activity.RESULT_OK, token(3600));
		assertEquals("{\"token\":{\"uid\":7,\"token\":\"tok\"}}", answer.getJSONObject("result").toString());
		assertEquals("login asking for [FRIENDS, WALL]", ShadowLog.getLogsForTag("VK").get(1).msg);
	}

	@Test
	public void aClosedOrFailedLoginRejects() throws Exception {
		assertEquals("Canceled", login("post", Activity.RESULT_CANCELED, new Intent()).getString("error"));
		// A non-OK result code rejects with "Canceled", while RESULT_OK with error_code 5 rejects
		// with "ErrorCode 5".
		assertEquals("ErrorCode 5", login("post", Activity.RESULT_OK, new Intent().putExtra("error_code", 5)).getString("error"));
	}

	@Test
	public void backCancelsTheLogin() throws Exception {
		int id = Host.call(vk, "login", "post").getAsInt();
		// The activity is built from the Intent the host activity started, not through Host.login,
		// so back can be pressed before any result arrives.
		Activity login = Robolectric.buildActivity(VKLoginActivity.class, org.robolectric.Shadows.shadowOf(Host.activity()).getNextStartedActivity()).setup().get();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// The back path rejects with lowercase "canceled", unlike the result path's "Canceled";
		// its event is the second one on the "async" channel.
		assertEquals("{\"id\":" + id + ",\"success\":false,\"error\":\"canceled\"}", Host.events("async").get(1));
	}

	@Test
	public void anUnknownAsyncIdClosesTheActivity() {
		// An async_id that matches no pending operation makes the activity finish during setup,
		// and exactly one line is logged under "VK".
		Intent intent = new Intent(Host.activity(), VKLoginActivity.class).putExtra(VKLoginActivity.extraPrefix + ".async_id", "unknown");
		assertTrue(Robolectric.buildActivity(VKLoginActivity.class, intent).setup().get().isFinishing());
		assertTrue(ShadowLog.getLogsForTag("VK").size() == 1);
	}

	@Test
	public void getTokenGivesAValidTokenOnlyAndLogoutClearsIt() throws Exception {
		assertEquals("null", Host.call(vk, "get_token").getAsString());
		login("post", Activity.RESULT_OK, token(-10));
		assertEquals("null", Host.call(vk, "get_token").getAsString());
		login("post", Activity.RESULT_OK, token(3600));
		assertEquals("{\"uid\":7,\"token\":\"tok\"}", Host.call(vk, "get_token").getAsString());
		Host.call(vk, "logout");
		assertEquals("null", Host.call(vk, "get_token").getAsString());
	}

	@Test
	public void requestKeepsTheArgumentsInOrderWithDuplicates() throws Exception {
		// Here expires_in is 0, and request still finds a session.
		login("post", Activity.RESULT_OK, token(0));
		// Parameters go in as an array of name/value pairs, and the repeated "fields" pair must
		// come back in its place instead of being merged.
		JSONObject answer = Host.await(vk, "request", "users.get", new Object[] {new Object[] {"fields", "a"}, new Object[] {"user_ids", "1"},
				new Object[] {"fields", "b"}}).getJSONObject("result").getJSONObject("response");
		assertEquals("users.get", answer.getString("method"));
		assertEquals("[[\"fields\",\"a\"],[\"user_ids\",\"1\"],[\"fields\",\"b\"]]", answer.getJSONArray("params").toString());
	}

	@Test
	public void aFailedRequestRejects() throws Exception {
		// With no login the request rejects with an error that contains code=5; after login an
		// empty method name still fails.
		assertTrue(Host.await(vk, "request", "users.get", new Object[0]).getString("error").contains("code=5"));
		login("post", Activity.RESULT_OK, token(0));
		assertFalse(Host.await(vk, "request", "", new Object[0]).getBoolean("success"));
	}
}
