// Stand-in for AppMetrica, an analytics service that is not rebuilt: one attribute change.
package io.appmetrica.analytics.profile;

public class UserProfileUpdate {
	final String change;

	UserProfileUpdate(String change) {
		this.change = change;
	}
}
