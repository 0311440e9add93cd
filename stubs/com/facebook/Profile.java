// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// the signed-in user's profile, from the names the login answer carried.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Profile {
	private final String id;
	private final String firstName;
	private final String lastName;

	private Profile(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public static Profile getCurrentProfile() {
		if (AccessToken.getCurrentAccessToken() == null || !AccessToken.store().getBoolean("profile", false)) {
			return null;
		}
		return new Profile(AccessToken.store().getString("user_id", null), AccessToken.store().getString("first_name", null),
				AccessToken.store().getString("last_name", null));
	}

	/** Makes the signed-in user's profile current and tells each tracker, on the main looper. */
	public static void fetchProfileForCurrentAccessToken() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		Profile old = getCurrentProfile();
		AccessToken.store().edit().putBoolean("profile", true).commit();
		Profile current = getCurrentProfile();
		new Handler(Looper.getMainLooper()).post(() -> {
			for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.trackers)) {
				tracker.onCurrentProfileChanged(old, current);
			}
		});
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
