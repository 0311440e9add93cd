// Stand-in for AppMetrica, an analytics service that is not rebuilt: a set of attribute changes.
package io.appmetrica.analytics.profile;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {
	private final List<String> changes = new ArrayList<>();

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return String.join(", ", changes);
	}

	public static class Builder {
		private final UserProfile profile = new UserProfile();

		public Builder apply(UserProfileUpdate update) {
			profile.changes.add(update.change);
			return this;
		}

		public UserProfile build() {
			return profile;
		}
	}
}
