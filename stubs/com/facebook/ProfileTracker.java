// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// told when the current profile changes; it tracks from its creation until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
	static final List<ProfileTracker> trackers = new ArrayList<>();

	public ProfileTracker() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
