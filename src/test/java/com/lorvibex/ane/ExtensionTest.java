/*
 * Tests the shared plumbing. createContext must hand back a context with each tag, and null for an
 * unknown type. ContextBase must wrap throwing sync and async bodies. AsyncOperation must answer
 * only once and find a persistent operation by its key. The UTF-8 helpers must round-trip text
 * that needs four-byte sequences.
 */
package com.lorvibex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.utils.AsyncOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	/**
	 * The eleven types Extension's switch knows; a new case belongs here too.
	 */
	static final String[] TAGS = {"admob", "debug", "facebook", "firebase", "inapp", "kochava", "notification", "ok", "support", "vk", "yandex"};

	@Test
	public void eachContextComesBackWithItsTag() {
		for (String tag : TAGS) {
			// The cast also requires every created context to be a ContextBase; any other kind
			// throws ClassCastException.
			assertEquals(tag, ((ContextBase) new Extension().createContext(tag)).getTag());
		}
		assertNull(new Extension().createContext("unknown"));
	}

	/**
	 * Minimal context whose functions each exercise one ContextBase or AsyncOperation path;
	 * pending keeps the operation the "pending" call received.
	 */
	static class Failing extends ContextBase {
		AsyncOperation pending;

		@Override
		public String getTag() {
			return "failing";
		}

		@Override
		public void declareFunctions() {
			function("throws", (ctx, args) -> {
				throw new IllegalStateException("broken");
			});
			asyncFunction("async_throws", (operation, ctx, args) -> {
				throw new IllegalStateException("async broken");
			});
			asyncFunction("twice", (operation, ctx, args) -> {
				operation.resolve_success(1);
				operation.resolve_error("late");
			});
			asyncFunction("pending", (operation, ctx, args) -> pending = operation);
		}

		@Override
		public void dispose() {
		}
	}

	@Test
	public void aThrowingFunctionIsLoggedAndReturnsNull() {
		Failing context = new Failing();
		assertNull(Host.call(context, "throws"));
		// The log tag is "LorvibexANE/" plus getTag, and the stack-trace text includes the
		// exception's message.
		assertTrue(ShadowLog.getLogsForTag("LorvibexANE/failing").get(0).msg.contains("broken"));
	}

	@Test
	public void aThrowingAsyncBodyResolvesItsError() throws Exception {
		// The error is the throwable's message, because it is not null; a null message would give
		// its toString instead.
		JSONObject answer = Host.await(new Failing(), "async_throws");
		assertFalse(answer.getBoolean("success"));
		assertEquals("async broken", answer.getString("error"));
	}

	@Test
	public void aSecondResolveIsIgnored() throws Exception {
		Failing context = new Failing();
		JSONObject answer = Host.await(context, "twice");
		assertEquals(1, answer.getInt("result"));
		// One async event in total means the later resolve_error was dropped, not sent.
		assertEquals(1, Host.events("async").size());
	}

	@Test
	public void aPersistentIdFindsItsOperationOnlyOnceKnown() {
		Failing context = new Failing();
		Host.call(context, "pending");
		// The operation is still unresolved; a persistent id only records the object under a
		// random key.
		String id = context.pending.makePersistentID();
		assertSame(context.pending, AsyncOperation.FromPersistentID(id));
		assertNull(AsyncOperation.FromPersistentID("no-such-id"));
	}

	@Test
	public void utf8RoundTripsOutsideTheBmp() throws Exception {
		// Each Cyrillic letter takes 2 UTF-8 bytes, and the emoji's surrogate pair takes 4.
		String text = "Привет \uD83D\uDE00";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Utils.WriteUTF8(new DataOutputStream(bytes), text);
		// 4 bytes of length plus 17 bytes of text (6×2 letters, 1 space, 4 emoji) make 21.
		assertEquals(4 + text.getBytes("UTF-8").length, bytes.size());
		assertEquals(text, Utils.ReadUTF8(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}
}
