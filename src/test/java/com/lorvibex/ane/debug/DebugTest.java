/*
 * Checks the debug context through the host helper. Initialize with the flag set replaces the
 * given id with the upper-case MD5 hex of a fixed id string. With the flag clear it keeps the
 * given id, or gives an empty list for null. A message written with native_log comes back in the
 * text get_log returns.
 */
package com.lorvibex.ane.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.google.common.hash.Hashing;
import com.lorvibex.ane.Host;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
	@Test
	public void aDevBuildUsesTheHashedAndroidId() throws Exception {
		Host.call(Host.context("debug"), "initialize", true, "ignored");
		// The expected value is built the same way the assertion needs it: MD5 over the UTF-8
		// bytes, then hex, then upper case, so no digest is hard-coded.
		String hash = Hashing.md5().hashString("9774d56d682e549c", StandardCharsets.UTF_8).toString().toUpperCase();
		assertEquals(Collections.singletonList(hash), DebugExtension.GetInstance().getTestDeviceHashes());
		assertEquals("ok", Host.event("init"));
	}

	@Test
	public void aReleaseBuildKeepsTheGivenIdOrNone() {
		FREContext debug = Host.context("debug");
		Host.call(debug, "initialize", false, "ABC");
		assertEquals(Collections.singletonList("ABC"), DebugExtension.GetInstance().getTestDeviceHashes());
		Host.call(debug, "initialize", false, null);
		assertTrue(DebugExtension.GetInstance().getTestDeviceHashes().isEmpty());
	}

	@Test
	public void nativeLogReachesGetLog() {
		FREContext debug = Host.context("debug");
		Host.call(debug, "native_log", "marker " + System.nanoTime());
		// Reads the first message logged under that tag, so get_log is checked against the exact
		// text that was logged.
		String marker = org.robolectric.shadows.ShadowLog.getLogsForTag("LorvibexANE/log").get(0).msg;
		assertTrue(Host.call(debug, "get_log").getAsString().contains(marker));
	}
}
