// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): the stored token;
// an expiry of 0 never expires.
package com.vk.api.sdk.auth;

import android.content.SharedPreferences;

public class VKAccessToken {
	public static final Companion Companion = new Companion();
	private final int userId;
	private final String accessToken;
	private final long expires;

	private VKAccessToken(int userId, String accessToken, long expires) {
		this.userId = userId;
		this.accessToken = accessToken;
		this.expires = expires;
	}

	public static class Companion {
		public VKAccessToken restore(SharedPreferences prefs) {
			String token = prefs.getString("access_token", null);
			return token == null ? null : new VKAccessToken(prefs.getInt("user_id", 0), token, prefs.getLong("expires", 0));
		}
	}

	public boolean isValid() {
		return expires == 0 || expires > System.currentTimeMillis();
	}

	public int getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
