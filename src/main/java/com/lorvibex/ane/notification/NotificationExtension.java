/*
 * Exposes the notification controller to the host runtime under the tag "notification" as four
 * functions: initialize binds the shared controller to the application context and schedules its
 * periodic work, create_channel registers an Android channel whose texts come from string
 * resources, set_active forwards a flag, and update hands over a hash with a byte payload. Each
 * function logs any throwable and returns null.
 */
package com.lorvibex.ane.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

public class NotificationExtension extends ContextBase {
	@Override
	public String getTag(){
		return "notification";
	}
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> map = new HashMap<>();

		map.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					// The application context is passed because the singleton keeps it for its
					// whole life.
					NotificationController.getInstance().initialize(getActivity().getApplicationContext());
					// Runs after initialize, since restoreTimers does nothing without a stored
					// context.
					NotificationController.getInstance().restoreTimers();
				} catch (Throwable ex) {
					log("exception in initialize: " + Utils.ExceptionToString(ex));
				}
				return null;
			}
		});

		map.put("create_channel", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					// The first argument is the channel ID and also names its resources: ID "news"
					// reads notification_channel_name_news and notification_channel_desc_news.
					String ID = freObjects[0].getAsString();
					
					// Channels exist only from API 26 (Android 8.0); older versions skip creation
					// and just log.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Context context = getActivity();
						
						String name = context.getString(context.getResources().getIdentifier("notification_channel_name_" + ID, "string", context.getPackageName()));
						String desc = context.getString(context.getResources().getIdentifier("notification_channel_desc_" + ID, "string", context.getPackageName()));

						log("creating channel " + ID + " with name=" + name + " and description=" + desc);
						
						NotificationChannel channel = new NotificationChannel(ID, name, NotificationManager.IMPORTANCE_DEFAULT);
						channel.setDescription(desc);

						NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
						notificationManager.createNotificationChannel(channel);
						
						log("successfully created channel " + ID);
					} else {
						log("channels are not available - version is too low");
					}
				} catch (Throwable ex) {
					log("exception in create_channel: " + Utils.ExceptionToString(ex));
				}
				return null;
			}
		});

		map.put("set_active", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					NotificationController.getInstance().setActive(freObjects[0].getAsBool());
				} catch (Throwable ex) {
					log("exception in set_active: " + Utils.ExceptionToString(ex));
				}
				return null;
			}
		});

		map.put("update", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					// The second argument must be a ByteArray; its bytes are copied into a Java
					// array between acquire and release, so the controller never holds the
					// runtime's buffer.
					FREByteArray array = (FREByteArray)freObjects[1];
					array.acquire();
					byte[] data = new byte[(int)array.getLength()];
					array.getBytes().get(data);
					array.release();
					
					// The first argument is the payload hash that update compares with the stored
					// one.
					NotificationController.getInstance().update(freObjects[0].getAsString(), data);
				} catch (Throwable ex) {
					log("exception in update: " + Utils.ExceptionToString(ex));
				}
				return null;
			}
		});
		return map;
	}
	
	@Override
	public void dispose() {}
}
