/*
 * Checks the Firebase context. Before each test, the extension's active instance and the static
 * FirebaseApp instance are nulled by reflection, so no app or instance carries over. Initialize
 * sends init ok. query_token sends the same 36-character token each time, and sends an error
 * before initialize. A token from the messaging service reaches the game only once initialize has
 * run.
 */
package com.lorvibex.ane.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.google.firebase.FirebaseApp;
import com.lorvibex.ane.Host;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
	private FREContext firebase;

	/**
	 * Passing null as the target works only for static fields, which both reset fields are.
	 */
	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	@Before
	public void start() throws Exception {
		reset(FirebaseExtension.class, "ActiveInstance");
		reset(FirebaseApp.class, "instance");
		firebase = Host.context("firebase");
	}

	private static void newToken(String token) {
		// Builds and creates the service the way the system would, then hands it a token.
		// Host.idle lets queued work finish before events are checked.
		Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);
		Host.idle();
	}

	@Test
	public void initializeSendsInit() throws Exception {
		Host.call(firebase, "initialize");
		assertEquals("ok", Host.event("init"));
	}

	@Test
	public void queryTokenSendsTheSameTokenEachTime() throws Exception {
		Host.call(firebase, "initialize");
		Host.call(firebase, "query_token");
		String token = Host.event("token_ok");
		assertEquals(36, token.length());
		Host.call(firebase, "query_token");
		assertEquals(token, Host.event("token_ok", 1));
	}

	@Test
	public void queryTokenBeforeTheAppStartsSendsTokenError() throws Exception {
		Host.call(firebase, "query_token");
		assertTrue(Host.event("token_error").contains("not initialized"));
	}

	@Test
	public void aNewTokenReachesTheGameOnlyAfterInitialize() throws Exception {
		// No instance exists yet, so the early token is dropped. It is not sent on initialize
		// either, since the first new_token event seen carries fresh.
		assertNull(FirebaseExtension.GetInstance());
		newToken("early");
		assertTrue(Host.events("new_token").isEmpty());
		Host.call(firebase, "initialize");
		newToken("fresh");
		assertEquals("fresh", Host.event("new_token"));
	}
}
