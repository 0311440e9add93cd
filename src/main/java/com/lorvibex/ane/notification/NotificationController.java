/*
 * Keeps a persisted list of notification records and posts or cancels Android notifications from
 * it. The host supplies the list through update, which replaces the records only when the hash
 * changes and saves them to a file. process picks, for each collapse group, the record due now,
 * posts it once, cancels and drops expired or outranked records, and rewrites the file.
 * restoreTimers schedules hourly NotificationWork runs. One synchronized singleton holds the
 * state, and initialize must come first, since process, update and the file helpers use the stored
 * context.
 */
package com.lorvibex.ane.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lorvibex.ane.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationController {
	/**
	 * When true, process re-posts records that already carry a notification ID instead of skipping
	 * them.
	 */
	private static final boolean DEBUG = false;
	
	private static final String LOG_TAG = "LorvibexANE.Notif";
	
	/**
	 * One hour in milliseconds (1000*60*60 = 3,600,000), used as the work interval and as the
	 * rounding step.
	 */
	private static final long NotificationPeriod = 1000 * 60 * 60;
	
	public static synchronized NotificationController getInstance() {
		if (_Instance == null) {
			_Instance = new NotificationController();
		}
		return _Instance;
	}
	
	/**
	 * Lazily created by getInstance, whose class-level lock keeps two threads from creating
	 * separate controllers.
	 */
	private static NotificationController _Instance;
	
	private Context context;
	
	private boolean initialized = false;
	/**
	 * True once the in-memory state matches the file, so read skips reloading; set by write and by
	 * read when no file exists.
	 */
	private boolean cached;
	private ArrayList<NotificationRecord> records = new ArrayList<>();
	/**
	 * Hash of the payload last applied by update; a null value makes the next update parse
	 * whatever it receives.
	 */
	private String currentHash;
	
	/**
	 * Rounds up to the next whole hour and moves a full period even when already on one: 5,000,000
	 * ms gives (8,600,000/3,600,000)*3,600,000 = 7,200,000, and 3,600,000 also gives 7,200,000.
	 */
	private long currentTimeRounded() {
		return ((System.currentTimeMillis() + NotificationPeriod) / NotificationPeriod) * NotificationPeriod;
	}
	
	public synchronized void restoreTimers() {
		// Before initialize the context is null and nothing is scheduled.
		if (context == null) {
			return;
		}
		// Interval is the hour period or WorkManager's minimum, whichever is larger, with a
		// five-minute flex window.
		PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationWork.class, Math.max(NotificationPeriod, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS), TimeUnit.MILLISECONDS, 1000 * 60 * 5, TimeUnit.MILLISECONDS)
				.build();
		
		try {
			// cancelAllWork removes every WorkManager job of the app, so repeated calls leave a
			// single periodic request; failures are ignored.
			WorkManager.getInstance(context).cancelAllWork();
			WorkManager.getInstance(context).enqueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Captures the two decimal numbers of a "{a;b}" token.
	 */
	private static final Pattern pattern = Pattern.compile("\\{([0-9]+);([0-9]+)\\}");
	
	/**
	 * A lower priority value wins, and on equal priority the later beginTime wins: priority 1
	 * beats 2, and begin 200 beats 100 at the same priority.
	 */
	private boolean takesPriorityOver(NotificationRecord a, NotificationRecord b) {
		if (a.priority < b.priority) {
			return true;
		}
		if (a.priority > b.priority) {
			return false;
		}
		return a.beginTime > b.beginTime;
	}
	
	// Replaces every "{a;b}" with the two characters whose codes are a and b
	private String processText(String s) {
		StringBuilder buf = new StringBuilder();
		int start = 0;
		Matcher matcher = pattern.matcher(s);
		// Text between matches is copied via start, so "x{1;2}y" becomes "x", the two characters,
		// then "y"; values above 65535 are truncated by the char cast.
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			char val[] = new char[2];
			val[0] = (char)Integer.parseInt(result.group(1));
			val[1] = (char)Integer.parseInt(result.group(2));
			
			buf.append(s, start, result.start());
			start = result.end();
			buf.append(val);
		}
		buf.append(s, start, s.length());
		return buf.toString();
	}
	
	/**
	 * Seconds, since canSpawn compares it with Unix time in seconds.
	 */
	private static final int SHOW_GRACE_PERIOD = 60;
	
	/**
	 * Eligible when the record starts within the next minute and neither its end nor its delete
	 * time has passed, zero meaning no limit; with t = 1000, beginTime 1050 qualifies (1050 <=
	 * 1060) but 1070 does not.
	 */
	public boolean canSpawn(int t, NotificationRecord notif) {
		return notif.beginTime <= t + SHOW_GRACE_PERIOD 
			&& (notif.endTime == 0 || notif.endTime >= t)
			&& (notif.deleteTime == 0 || notif.deleteTime >= t);
	}
	
	public boolean shouldRemove(int t, NotificationRecord notif) {
		// Only a passed nonzero deleteTime removes a record; a passed endTime alone keeps it,
		// merely no longer spawnable.
		return notif.deleteTime != 0 && notif.deleteTime < t;
	}
	
	private PendingIntent buildPendingIntent(int id, String typeID) {
		// Builds the URI "<package name>://bynotif?type=<typeID>" and an intent that brings back
		// the existing activity instead of stacking a new one.
		Uri.Builder builder = new Uri.Builder(); 
		builder.scheme(context.getPackageName()); 
		builder.authority("bynotif");
		builder.appendQueryParameter("type", typeID);
		Uri uri = builder.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification ID is the request code, so each notification gets its own
		// PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one with the same ID; the manifest
		// targets SDK 34, where a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE is refused.
		return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	private boolean active;
	
	private HashSet<NotificationRecord> toRemove;
	private String playerName = "";
	private boolean disableNight = true;
	
	public synchronized void process() {
		// Needs initialize first, since the context is used right away.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Unix time in seconds, matching the record time fields.
		int now = (int)(System.currentTimeMillis() / 1000);
		
		HashMap<String, NotificationRecord> collapsed = new HashMap<>();
		HashSet<NotificationRecord> toShow = new HashSet<>();
		HashSet<NotificationRecord> stale = new HashSet<>();
		
		// Falls back to the app's "notification_default_player" string resource when no name was
		// received.
		String playerName = this.playerName.length() == 0 
			? context.getString(context.getResources().getIdentifier("notification_default_player", "string", context.getPackageName()))
			: this.playerName;
		
		boolean changed = false;
		
		// New IDs continue past the largest stored one: stored IDs 3 and 5 make the next posted
		// notification 6.
		int notificationID = 0;
		for (NotificationRecord rec : records) {
			notificationID = Math.max(notificationID, rec.notificationID);
		}
		
		// Records past their delete time become stale; among spawnable ones each collapseID keeps
		// only the takesPriorityOver winner.
		for (NotificationRecord n : records) {
			if (shouldRemove(now, n)) {
				stale.add(n);
			} else if (canSpawn(now, n)) {
				NotificationRecord old = collapsed.get(n.collapseID);
				if (old == null || takesPriorityOver(n, old)) {
					collapsed.put(n.collapseID, n);
				}
			}
		}
		
		toShow.addAll(collapsed.values());
		
		// Spawnable records that lost their collapse group are dropped too, which also cancels any
		// notification they had posted.
		for (NotificationRecord n : records) {
			if (canSpawn(now, n) && !toShow.contains(n)) {
				stale.add(n);
			}
		}
		
		// No notifications are shown at night (before 8:00 or from 23:00) when disableNight is set
		boolean night = false;
		if (disableNight) {
			Date date = Calendar.getInstance().getTime();
			if (date.getHours() < 8 || date.getHours() >= 23) {
				night = true;
			}
		}
		
		// At night nothing is posted and no ID is assigned, so the winners stay pending for the
		// first daytime call.
		if (!night) {
			for (NotificationRecord n : toShow) {
				if (!DEBUG) {
					// A nonzero ID means this record was already posted, so it is not shown again.
					if (n.notificationID != 0) {
						continue;
					}
				}
				n.notificationID = ++notificationID;
				
				CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());

				String msg = processText(n.text);
				
				// The large icon is the app icon decoded from resources; the small icon uses the
				// same resource ID.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
				
				PendingIntent intent = buildPendingIntent(n.notificationID, n.typeID);
				
				Notification notification = new NotificationCompat.Builder(context, n.channelID)
					.setAutoCancel(true)
					.setContentIntent(intent)
					.setContentTitle(name)
					.setContentText(msg)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setLargeIcon(bitmap)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setDefaults(Notification.DEFAULT_ALL)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setChannelId(n.channelID)
					.setWhen(System.currentTimeMillis())
					.build();
				// Posting under the record's own ID lets a later stale pass cancel exactly this
				// notification.
				notificationManager.notify(n.notificationID, notification);
				changed = true;
			}
		}
		
		if (stale.size() > 0) {
			for (NotificationRecord a : stale) {
				// A zero ID means the record was never posted, so there is nothing to cancel.
				if (a.notificationID != 0) {
					notificationManager.cancel(a.notificationID);
				}
			}
			changed = true;
			records.removeAll(stale);
		}
		
		// The file is rewritten only when IDs were assigned or records dropped, so stored IDs
		// survive a restart and prevent reposting.
		if (changed) {
			write();
		}
	}
	
	public synchronized void setActive(boolean active) {
		this.active = active;
	}
	
	public synchronized void update(String hash, byte[] data) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every call cancels all of the app's posted notifications, even when the hash matches and
		// the records are kept.
		notificationManager.cancelAll();

		// Loads the saved hash first so a payload equal to the stored one is not parsed again.
		if (!cached) {
			read();
		}
		if (!hash.equals(currentHash)) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream reader = new DataInputStream(bais);
			try {
				currentHash = hash;
				records.clear();

				// Payload layout: UTF-8 player name, one byte for the night flag (nonzero is
				// true), an int count, then that many records.
				playerName = Utils.ReadUTF8(reader);
				disableNight = reader.readByte() != 0;
				
				int count = reader.readInt();
				for (int i = 0; i < count; i++) {
					NotificationRecord rec = NotificationRecord.Read(reader);
					records.add(rec);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				try {
					bais.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Saves the new state at once, so process and a later restart see it.
			write();
		}
	}
	
	/**
	 * Writes the hash followed by the same layout as the update payload; read must keep the same
	 * field order.
	 */
	private void write() {
		// Marked cached before writing, so a later read keeps the in-memory state rather than
		// reloading the file.
		cached = true;
		File file = getFile();
		
		FileOutputStream fos = null;
		BufferedOutputStream bufferedOutputStream = null;
		DataOutputStream dataOutputStream = null;
		
		try {
			fos = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fos);
			dataOutputStream = new DataOutputStream(bufferedOutputStream);
			Utils.WriteUTF8(dataOutputStream, currentHash);
			Utils.WriteUTF8(dataOutputStream, this.playerName);
			dataOutputStream.writeByte(this.disableNight ? 1 : 0);
			dataOutputStream.writeInt(records.size());
			for (NotificationRecord rec : records) {
				rec.save(dataOutputStream);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Closing the outer DataOutputStream first flushes the buffered bytes into the file.
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	private File getFile() {
		// Stored as notifications.bin in the app's private files directory.
		return new File(context.getFilesDir(), "notifications.bin");
	}
	
	private void read() {
		if (cached) {
			return;
		}
		
		File file = getFile();
		// No file yet: start empty with a null hash so the first update always parses its payload.
		if (!file.exists()) {
			cached = true;
			currentHash = null;
			records.clear();
			return;
		}
		// Cleared first so the loaded records replace, not extend, those in memory.
		records.clear();
		
		FileInputStream fis = null;
		BufferedInputStream bufferedInputStream = null;
		DataInputStream dataInputStream = null;

		try {
			fis = new FileInputStream(file);
			bufferedInputStream = new BufferedInputStream(fis);
			dataInputStream = new DataInputStream(bufferedInputStream);
			
			currentHash = Utils.ReadUTF8(dataInputStream);
			playerName = Utils.ReadUTF8(dataInputStream);
			disableNight = dataInputStream.readByte() != 0;
			int count = dataInputStream.readInt();
			
			for (int i = 0; i < count; i++) {
				NotificationRecord rec = NotificationRecord.Read(dataInputStream);
				records.add(rec);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// A failed read nulls the hash so the next update reapplies its payload whatever hash
			// it carries.
			currentHash = null;
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void initialize(Context context) {
		// Only the first call stores the context and loads the file; later calls, even with
		// another context, are ignored.
		if (initialized) {
			return;
		}
		initialized = true;
		this.context = context;
		read();
	}
}
