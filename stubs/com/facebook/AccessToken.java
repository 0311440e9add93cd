// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// the signed-in user's token, kept in SharedPreferences by the login result handler.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
	private final SharedPreferences prefs;

	private AccessToken(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	static SharedPreferences store() {
		return FacebookSdk.context.getSharedPreferences("facebook_login", Context.MODE_PRIVATE);
	}

	public static AccessToken getCurrentAccessToken() {
		if (FacebookSdk.context == null || !store().contains("access_token")) {
			return null;
		}
		return new AccessToken(store());
	}

	/** Only clearing is stood in for: null signs the user out. */
	public static void setCurrentAccessToken(AccessToken token) {
		store().edit().clear().commit();
	}

	public boolean isExpired() {
		return prefs.getLong("expires", 0) < System.currentTimeMillis();
	}

	public String getUserId() {
		return prefs.getString("user_id", null);
	}

	public String getToken() {
		return prefs.getString("access_token", null);
	}

	static Set<String> split(String list) {
		Set<String> set = new HashSet<>();
		if (list != null && !list.isEmpty()) {
			Collections.addAll(set, list.split(","));
		}
		return set;
	}

	public Set<String> getPermissions() {
		return split(prefs.getString("granted", null));
	}

	public Set<String> getDeclinedPermissions() {
		return split(prefs.getString("denied", null));
	}

	public Set<String> getExpiredPermissions() {
		return new HashSet<>();
	}
}
