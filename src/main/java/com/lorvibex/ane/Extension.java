/*
 * Maps each context type string that AIR passes to createContext onto a context object, and
 * returns null for any type it does not know. Four types (admob, debug, facebook, yandex) come
 * from their class's GetInstance. The other seven get a new object on every call. initialize and
 * dispose do nothing.
 */
package com.lorvibex.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.lorvibex.ane.admob.AdMobExtension;
import com.lorvibex.ane.debug.DebugExtension;
import com.lorvibex.ane.facebook.FacebookExtension;
import com.lorvibex.ane.firebase.FirebaseExtension;
import com.lorvibex.ane.inapp.InappExtension;
import com.lorvibex.ane.kochava.KochavaExtension;
import com.lorvibex.ane.notification.NotificationExtension;
import com.lorvibex.ane.ok.OKExtension;
import com.lorvibex.ane.support.SupportExtension;
import com.lorvibex.ane.vk.VKExtension;
import com.lorvibex.ane.yandex.YandexExtension;

/**
 * The extension AIR loads: creates each context by its type, the tag it answers to. The contexts
 * other contexts read (debug, admob, facebook, yandex) are their shared instances.
 */
public class Extension implements FREExtension {
	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String type) {
		// A switch on a String compares with equals, so a null type throws NullPointerException
		// instead of reaching default.
		switch (type) {
			case "admob":
				return AdMobExtension.GetInstance();
			case "debug":
				return DebugExtension.GetInstance();
			case "facebook":
				return FacebookExtension.GetInstance();
			case "firebase":
				return new FirebaseExtension();
			case "inapp":
				return new InappExtension();
			case "kochava":
				return new KochavaExtension();
			case "notification":
				return new NotificationExtension();
			case "ok":
				return new OKExtension();
			case "support":
				return new SupportExtension();
			case "vk":
				return new VKExtension();
			case "yandex":
				return YandexExtension.GetInstance();
			// Any other type returns null, which ExtensionTest checks with "unknown".
			default:
				return null;
		}
	}

	@Override
	public void dispose() {
	}
}
