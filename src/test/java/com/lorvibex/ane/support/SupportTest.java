/*
 * Tests the support context with native graphics, so that assets really decode. An asset loaded by
 * id is announced by an event and handed over once, as a byte array or a bitmap. After that, the
 * same id gives null. The advertising id stays the same across queries. The tests also check the
 * files path, the keep-awake window flag, sharing through FileProvider with and without a handler,
 * and the store review intent.
 */
package com.lorvibex.ane.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.lorvibex.ane.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE mode makes Robolectric decode images with real graphics code, so pixel values can be
 * checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest {
	private FREContext support;

	@Before
	public void start() {
		support = Host.context("support");
	}

	@Test
	public void initializeSendsInit() throws Exception {
		Host.call(support, "initialize");
		assertEquals("ok", Host.event("init"));
	}

	@Test
	public void theAdvertisingIdStaysTheSame() throws Exception {
		Host.call(support, "query_adid");
		String adid = Host.event("adid");
		assertEquals(36, adid.length());
		Host.call(support, "query_adid");
		assertEquals(adid, Host.event("adid", 1));
	}

	@Test
	public void aLoadedFileComesBackOnceByteForByte() throws Exception {
		Host.call(support, "load_file", 7, "hello.txt");
		// The load reports 22 bytes for "Hello from the assets\n". A second get_file_data for id
		// 7, or any id never loaded, returns null.
		assertEquals(22, new JSONObject(Host.event("load_file_result")).getInt("length"));
		FREByteArray bytes = (FREByteArray) Host.call(support, "get_file_data", 7);
		// The FRE byte array has to be acquired before its length and bytes are read.
		bytes.acquire();
		byte[] data = new byte[(int) bytes.getLength()];
		bytes.getBytes().get(data);
		assertArrayEquals("Hello from the assets\n".getBytes(StandardCharsets.UTF_8), data);
		assertNull(Host.call(support, "get_file_data", 7));
		assertNull(Host.call(support, "get_file_data", 8));
	}

	@Test
	public void anImageIsDecodedAndKept() throws Exception {
		Host.call(support, "load_webp", 3, "image.png");
		assertEquals("{\"id\":3}", Host.event("load_webp_result"));
		// The decoded image is kept in webpResponses under its id until it is fetched.
		ImageData image = ((SupportExtension) support).webpResponses.get(3);
		assertEquals(4, image.width);
		assertEquals(2, image.height);
		FREBitmapData bitmap = (FREBitmapData) Host.call(support, "get_webp_data", 3);
		assertEquals(4, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		bitmap.acquire();
		// The asset's second row is green, whose bytes read the same whether the host stores R or B first.
		byte[] green = new byte[4];
		// The row stride is in 32-bit pixels, so row 1 starts at stride times 4 bytes. Adding 12
		// reaches pixel 3, the last pixel of the 4-wide row.
		bitmap.getBits().position(bitmap.getLineStride32() * 4 + 12);
		bitmap.getBits().get(green);
		assertArrayEquals(new byte[] {0, (byte) 0xff, 0, (byte) 0xff}, green);
		// Like file data, the bitmap is handed over once.
		assertNull(Host.call(support, "get_webp_data", 3));
	}

	@Test
	public void aMissingOrNonImageAssetSendsAnError() throws Exception {
		Host.call(support, "load_webp", 4, "missing.png");
		assertTrue(new JSONObject(Host.event("load_webp_result")).has("error"));
		ShadowLog.clear();
		Host.call(support, "load_webp", 5, "hello.txt");
		assertTrue(new JSONObject(Host.event("load_webp_result")).has("error"));
	}

	@Test
	public void filesPathAndKeepAwake() {
		assertEquals(Host.activity().getFilesDir().toString(), Host.call(support, "get_files_path").getAsString());
		Host.call(support, "set_keep_awake", true);
		int flags = Host.activity().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Host.call(support, "set_keep_awake", false);
		flags = Host.activity().getWindow().getAttributes().flags;
		assertFalse((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	private Object[] shareArgs() throws Exception {
		// FileProvider keeps each authority's roots for the process; each test has its own files dir.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		File file = new File(Host.activity().getFilesDir(), "shot.png");
		// Creates an empty file so the shared path exists.
		new FileOutputStream(file).close();
		// The arguments are title, subject, text, file path, MIME type and the FileProvider
		// authority.
		return new Object[] {"Title", "Subject", "Text", file.getPath(), "image/png", "com.lorvibex.ane.meduzikane.fileprovider"};
	}

	@Test
	public void shareWithNothingToHandleItOnlyLogs() throws Exception {
		Host.call(support, "share", shareArgs());
		// With no handler for an image/png send, nothing is started and a message is logged
		// instead.
		assertNull(shadowOf(Host.activity()).getNextStartedActivity());
		assertEquals("No activity to serve chooser", ShadowLog.getLogsForTag("LorvibexANE/support").get(0).msg);
	}

	@Test
	public void shareStartsTheSendIntentWithTheFilesContentUri() throws Exception {
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "other.app";
		handler.activityInfo.name = "other.app.Share";
		// Registers a handler for an image/png send, so the chooser has a target.
		shadowOf(Host.activity().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), handler);
		Host.call(support, "share", shareArgs());
		Intent chooser = shadowOf(Host.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file goes out as a content URI under the given authority, not as a file path.
		assertEquals("content", uri.getScheme());
		assertEquals("com.lorvibex.ane.meduzikane.fileprovider", uri.getAuthority());
	}

	@Test
	public void openReviewOpensTheStorePage() {
		Host.call(support, "open_review", "com.example.game");
		Intent intent = shadowOf(Host.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// open_review builds a market details URI from the package name.
		assertEquals("market://details?id=com.example.game", intent.getDataString());
	}
}
