/*
 * Tests the OK context. Setup awaits initialize with an app id and key. Login returns an id at
 * once and starts OKLoginActivity, and the intent answered to that activity resolves or rejects
 * the id. The tests also check how scopes are passed on, what back press and an unknown async id
 * do, and how token checks and requests behave before and after sign-in.
 */
package com.lorvibex.ane.ok;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OKTest {
	private FREContext ok;

	@Before
	public void start() throws Exception {
		ok = Host.context("ok");
		assertTrue(Host.await(ok, "initialize", "512", "app-key").getBoolean("result"));
	}

	/** Logs in with the user's answer on OK's screen and gives the operation's answer. */
	private JSONObject login(int resultCode, Intent answer) throws Exception {
		// The id of the pending login, used to read its answer once the activity returns.
		int id = Host.call(ok, "login", "VALUABLE_ACCESS").getAsInt();
		Host.login(OKLoginActivity.class, resultCode, answer);
		return Host.answer(id);
	}

	private JSONObject signIn() throws Exception {
		return login(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("session_secret_key", "secret"));
	}

	@Test
	public void loginResolvesWithTheAnswer() throws Exception {
		assertEquals("{\"access_token\":\"tok\",\"session_secret_key\":\"secret\"}", signIn().getJSONObject("result").toString());
	}

	@Test
	public void aFailedOrCancelledLoginRejects() throws Exception {
		// An error extra rejects the login even with RESULT_OK. RESULT_CANCELED rejects with a
		// fixed message.
		assertEquals("access_denied", login(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied")).getString("error"));
		assertEquals("Authorization canceled", login(Activity.RESULT_CANCELED, null).getString("error"));
	}

	@Test
	public void loginAsksForTheGivenScopes() {
		Host.call(ok, "login", "VALUABLE_ACCESS,PHOTO_CONTENT");
		// Builds the login activity from the intent the main activity started, so the test can see
		// what it launches next.
		Activity login = Robolectric.buildActivity(OKLoginActivity.class, Shadows.shadowOf(Host.activity()).getNextStartedActivity()).setup().get();
		// Comma-separated scopes are passed on joined by semicolons.
		assertEquals("VALUABLE_ACCESS;PHOTO_CONTENT", Shadows.shadowOf(login).getNextStartedActivityForResult().intent.getStringExtra("scope"));
	}

	@Test
	public void backCancelsTheLogin() throws Exception {
		Host.call(ok, "login", "VALUABLE_ACCESS");
		Activity login = Robolectric.buildActivity(OKLoginActivity.class, Shadows.shadowOf(Host.activity()).getNextStartedActivity()).setup().get();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// Index 0 is the initialize answer, and index 1 is the login, rejected with canceled.
		assertEquals("canceled", new JSONObject(Host.events("async").get(1)).getString("error"));
	}

	@Test
	public void anUnknownAsyncIdClosesTheActivity() {
		// Uses an async id that no pending operation has. The activity finishes without launching
		// anything.
		Intent intent = new Intent(Host.activity(), OKLoginActivity.class).putExtra(OKLoginActivity.extraPrefix + ".async_id", "unknown");
		Activity login = Robolectric.buildActivity(OKLoginActivity.class, intent).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(null, Shadows.shadowOf(login).getNextStartedActivityForResult());
	}

	@Test
	public void getTokenAndLogout() throws Exception {
		assertEquals("No valid token", Host.await(ok, "get_token").getString("error"));
		signIn();
		assertEquals("tok", Host.await(ok, "get_token").getJSONObject("result").getString("access_token"));
		assertTrue(Host.call(ok, "logout").getAsBool());
		assertEquals("No valid token", Host.await(ok, "get_token").getString("error"));
	}

	@Test
	public void requestKeepsTheLastValueOfARepeatedKey() throws Exception {
		// Before sign-in, a request fails with the same error as get_token.
		assertEquals("No valid token", Host.await(ok, "request", "users.getCurrentUser", new Object[0]).getString("error"));
		signIn();
		// Params are key-value pairs given as two-element arrays. With fid given twice, the later
		// value 2 replaces 1.
		JSONObject answer = Host.await(ok, "request", "friends.get", new Object[] {new Object[] {"fid", "1"}, new Object[] {"fid", "2"}})
				.getJSONObject("result");
		assertEquals("friends.get", answer.getString("method"));
		assertEquals("{\"fid\":\"2\"}", answer.getJSONObject("params").toString());
	}
}
