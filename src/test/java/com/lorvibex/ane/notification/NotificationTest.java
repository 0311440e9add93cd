/*
 * Tests the notification context. Before each test the static controller is reset by reflection
 * and initialize is called. update takes a hash and a byte payload: a name, a night flag and
 * records. The records are stored in notifications.bin in the files dir, and stored() reads them
 * back. Scheduled work, or a direct call to process(), posts one notification per collapse id and
 * drops expired records. The canSpawn and shouldRemove bounds are checked directly.
 */
package com.lorvibex.ane.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.adobe.fre.FREContext;
import com.lorvibex.ane.Host;
import com.lorvibex.ane.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private FREContext notification;
	/**
	 * Seconds since the epoch, the unit the record times use in these tests.
	 */
	private final int now = (int) (System.currentTimeMillis() / 1000);

	@Before
	public void start() throws Exception {
		Field instance = NotificationController.class.getDeclaredField("_Instance");
		instance.setAccessible(true);
		instance.set(null, null);
		notification = Host.context("notification");
		Host.call(notification, "initialize");
	}

	/**
	 * Gives every record the same type and the default channel. Only the fields listed here are
	 * set.
	 */
	static NotificationRecord record(String collapseID, int priority, int beginTime, int deleteTime, String text) {
		NotificationRecord rec = new NotificationRecord();
		rec.typeID = "type";
		rec.collapseID = collapseID;
		rec.channelID = "default";
		rec.text = text;
		rec.priority = priority;
		rec.beginTime = beginTime;
		rec.deleteTime = deleteTime;
		return rec;
	}

	/** Player name, night flag off, records. */
	static byte[] payload(NotificationRecord... records) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Utils.WriteUTF8(out, "Hero");
		out.writeByte(0);
		// The record count comes before the records, and each record writes itself with save.
		out.writeInt(records.length);
		for (NotificationRecord rec : records) {
			rec.save(out);
		}
		return bytes.toByteArray();
	}

	/**
	 * The stored file begins with two strings and a flag byte before the count, one string more
	 * than the payload. These are read and skipped.
	 */
	private List<NotificationRecord> stored() throws Exception {
		File file = new File(Host.activity().getFilesDir(), "notifications.bin");
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		Utils.ReadUTF8(in);
		Utils.ReadUTF8(in);
		in.readByte();
		List<NotificationRecord> records = new ArrayList<>();
		for (int count = in.readInt(); count > 0; count--) {
			records.add(NotificationRecord.Read(in));
		}
		in.close();
		return records;
	}

	private List<String> posted() {
		NotificationManager manager = (NotificationManager) Host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<>();
		// Collects the text of each notification the manager holds.
		for (Notification posted : shadowOf(manager).getAllNotifications()) {
			texts.add(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		return texts;
	}

	@Test
	public void initializeSchedulesOnePeriodicWork() throws Exception {
		Host.call(notification, "initialize");
		int enqueued = 0;
		for (WorkInfo info : WorkManager.getInstance(Host.activity()).getWorkInfosByTag(NotificationWork.class.getName()).get()) {
			enqueued += info.getState() == WorkInfo.State.ENQUEUED ? 1 : 0;
		}
		assertEquals(1, enqueued);
	}

	@Test
	public void createChannelTakesItsNameFromTheStrings() {
		Host.call(notification, "create_channel", "default");
		NotificationManager manager = Host.activity().getSystemService(NotificationManager.class);
		assertEquals("Game news", manager.getNotificationChannel("default").getName());
	}

	@Test
	public void updateStoresTheRecordsAndAnUnchangedHashKeepsThem() throws Exception {
		Host.call(notification, "update", "h1", payload(record("a", 1, now + 999, 0, "one")));
		// The hash is still h1, so this update is ignored and the file keeps the single record
		// "one". The h2 update below replaces it with both records.
		Host.call(notification, "update", "h1", payload(record("a", 1, now, 0, "x"), record("b", 1, now, 0, "y")));
		assertEquals("one", stored().get(0).text);
		assertEquals(1, stored().size());
		Host.call(notification, "update", "h2", payload(record("a", 1, now, 0, "x"), record("b", 1, now, 0, "y")));
		assertEquals(2, stored().size());
	}

	@Test
	public void theWorkerPostsOnePerCollapseIdAndDropsExpiredRecords() throws Exception {
		Host.call(notification, "update", "h", payload(
				record("c", 2, now - 10, 0, "loses"),
				record("c", 1, now - 10, 0, "Hi {55357;56832}"),
				record("x", 1, now - 100, now - 50, "expired")));
		// Advances the main looper by 56 minutes so the scheduled work runs before posting is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(56));
		// Of the two c records, the one with priority 1 is posted. Each braced number becomes the
		// UTF-16 unit with that decimal value: 55357 is D83D and 56832 is DE00.
		assertEquals(List.of("Hi \uD83D\uDE00"), posted());
		List<NotificationRecord> left = stored();
		// Only the posted record remains, now with a notification id. Both the losing record and
		// the one past its delete time are gone.
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).priority);
		assertTrue(left.get(0).notificationID != 0);
	}

	@Test
	public void setActiveIsKept() throws Exception {
		Host.call(notification, "set_active", true);
		Field active = NotificationController.class.getDeclaredField("active");
		active.setAccessible(true);
		assertTrue((Boolean) active.get(NotificationController.getInstance()));
	}

	@Test
	public void spawnAndRemoveBoundsAreInclusive() {
		NotificationController controller = NotificationController.getInstance();
		NotificationRecord rec = record("a", 1, 1000, 3000, "");
		rec.endTime = 2000;
		// With begin 1000 and end 2000, spawning is allowed from 940 (60 before begin) through
		// 2000, both ends included. With end 0, deleteTime 3000 becomes the upper bound.
		assertTrue(controller.canSpawn(940, rec));
		assertFalse(controller.canSpawn(939, rec));
		assertTrue(controller.canSpawn(2000, rec));
		assertFalse(controller.canSpawn(2001, rec));
		rec.endTime = 0;
		assertTrue(controller.canSpawn(3000, rec));
		assertFalse(controller.canSpawn(3001, rec));
		assertFalse(controller.shouldRemove(3000, rec));
		// Removal starts only after deleteTime, and a deleteTime of 0 never removes.
		assertTrue(controller.shouldRemove(3001, rec));
		rec.deleteTime = 0;
		assertFalse(controller.shouldRemove(Integer.MAX_VALUE, rec));
	}

	@Test
	public void onEqualPriorityTheLaterBeginWins() throws Exception {
		Host.call(notification, "update", "h", payload(record("c", 1, now - 20, 0, "earlier"), record("c", 1, now - 10, 0, "later")));
		NotificationController.getInstance().process();
		// On equal priority, the record that begins at now-10 wins over the one at now-20.
		assertEquals(List.of("later"), posted());
	}

	@Test
	public void theFileSurvivesANewController() throws Exception {
		Host.call(notification, "update", "h", payload(record("c", 1, now - 10, 0, "kept")));
		// Calling start() again nulls the controller and builds a new one, which can post only
		// what it loads from the file.
		start();
		NotificationController.getInstance().process();
		assertEquals(List.of("kept"), posted());
	}
}
