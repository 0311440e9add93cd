// Stand-in for AppMetrica, an analytics service that is not rebuilt: custom profile attributes.
package io.appmetrica.analytics.profile;

/**
 * Each withValue or withValueReset only turns the key and value into a line of text, for example
 * customNumber("level").withValue(3) gives level=3.0, which UserProfile joins for the log.
 */
public class Attribute {
	public static StringAttribute customString(String key) {
		return new StringAttribute(key);
	}

	public static NumberAttribute customNumber(String key) {
		return new NumberAttribute(key);
	}

	public static BooleanAttribute customBoolean(String key) {
		return new BooleanAttribute(key);
	}

	public static class StringAttribute {
		private final String key;

		StringAttribute(String key) {
			this.key = key;
		}

		public UserProfileUpdate withValue(String value) {
			return new UserProfileUpdate(key + "=\"" + value + "\"");
		}

		public UserProfileUpdate withValueReset() {
			return new UserProfileUpdate(key + " reset");
		}
	}

	public static class NumberAttribute {
		private final String key;

		NumberAttribute(String key) {
			this.key = key;
		}

		public UserProfileUpdate withValue(double value) {
			return new UserProfileUpdate(key + "=" + value);
		}
	}

	public static class BooleanAttribute {
		private final String key;

		BooleanAttribute(String key) {
			this.key = key;
		}

		public UserProfileUpdate withValue(boolean value) {
			return new UserProfileUpdate(key + "=" + value);
		}
	}
}
