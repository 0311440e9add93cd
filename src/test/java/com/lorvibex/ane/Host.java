package com.lorvibex.ane;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** AIR's part, for the tests and the example: an Activity, the extension, calls, status events. */
public final class Host {
	private static Activity activity;
	private static boolean workManager;

	public static Activity activity() {
		if (activity == null || activity.getApplication() != RuntimeEnvironment.getApplication()) {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
			// An installed app is signed: give Robolectric's package a signing certificate.
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
					new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
			// On a device the app's startup provider initializes WorkManager; here it is done once a JVM.
			if (!workManager) {
				workManager = true;
				WorkManager.initialize(activity, new Configuration.Builder().setExecutor(Runnable::run)
						.setTaskExecutor(Runnable::run).setClock(SystemClock::elapsedRealtime).build());
			}
		}
		return activity;
	}

	public static FREContext context(String type) {
		FREContext context = new Extension().createContext(type);
		context.setActivity(activity());
		return context;
	}

	/**
	 * Builds the login activity the last call started, then gives the request it made for a result
	 * the user's answer.
	 */
	public static Activity login(Class<? extends Activity> type, int resultCode, Intent answer) {
		Activity login = Robolectric.buildActivity(type, shadowOf(activity()).getNextStartedActivity()).setup().get();
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).receiveResult(request, resultCode, answer);
		idle();
		return login;
	}

	public static FREObject call(FREContext context, String name, Object... args) {
		return context.getFunctions().get(name).call(context, objects(args));
	}

	/** Calls an async function and waits for its answer: {"id","success","result"|"error"}. */
	public static JSONObject await(FREContext context, String name, Object... args) throws Exception {
		return answer(call(context, name, args).getAsInt());
	}

	/** Waits for the answer of the operation with this id. */
	public static JSONObject answer(int id) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			for (String level : events("async")) {
				JSONObject answer = new JSONObject(level);
				if (answer.getInt("id") == id) {
					return answer;
				}
			}
			Thread.sleep(10);
		}
		fail("no answer to " + id);
		return null;
	}

	/** Waits for a status event with this code and gives its level. */
	public static String event(String code) throws InterruptedException {
		return event(code, 0);
	}

	/** Waits for the status event with this code that came index-th (from 0) and gives its level. */
	public static String event(String code, int index) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			List<String> found = events(code);
			if (found.size() > index) {
				return found.get(index);
			}
			Thread.sleep(10);
		}
		fail("no event " + code);
		return null;
	}

	public static List<String> events(String code) {
		List<String> levels = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FRE")) {
			if (item.msg.startsWith(code + " ")) {
				levels.add(item.msg.substring(code.length() + 1));
			}
		}
		return levels;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static FREObject[] objects(Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = object(args[i]);
		}
		return objects;
	}

	private static FREObject object(Object value) {
		if (value == null || value instanceof FREObject) {
			return (FREObject) value;
		} else if (value instanceof String) {
			return FREObject.newObject((String) value);
		} else if (value instanceof Boolean) {
			return FREObject.newObject((Boolean) value);
		} else if (value instanceof Integer) {
			return FREObject.newObject((Integer) value);
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			FREByteArray array = FREByteArray.newByteArray();
			array.setProperty("length", FREObject.newObject(bytes.length));
			array.acquire();
			array.getBytes().put(bytes);
			array.release();
			return array;
		}
		Object[] items = (Object[]) value;
		FREArray array = FREArray.newArray(items.length);
		for (int i = 0; i < items.length; i++) {
			array.setObjectAt(i, object(items[i]));
		}
		return array;
	}
}
