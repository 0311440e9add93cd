/*
 * Checks that initializing the kochava context sends an init event whose text is ok.
 */
package com.lorvibex.ane.kochava;

import static org.junit.Assert.assertEquals;

import com.lorvibex.ane.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KochavaTest {
	@Test
	public void initializeSendsInitOk() throws Exception {
		Host.call(Host.context("kochava"), "initialize");
		assertEquals("ok", Host.event("init"));
	}
}
