// Stand-in for Google's User Messaging Platform (consent), not served and not rebuilt: debug settings (geography, test devices).
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
	final int debugGeography;
	final List<String> testDeviceHashedIds;

	ConsentDebugSettings(int debugGeography, List<String> testDeviceHashedIds) {
		this.debugGeography = debugGeography;
		this.testDeviceHashedIds = testDeviceHashedIds;
	}

	/**
	 * This stub defines only the EEA constant; the library also has disabled and not-EEA
	 * geographies.
	 */
	public static class DebugGeography {
		public static final int DEBUG_GEOGRAPHY_EEA = 1;
	}

	public static class Builder {
		private int debugGeography;
		private final List<String> ids = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder setDebugGeography(int geography) {
			debugGeography = geography;
			return this;
		}

		public Builder addTestDeviceHashedId(String id) {
			ids.add(id);
			return this;
		}

		public ConsentDebugSettings build() {
			return new ConsentDebugSettings(debugGeography, ids);
		}
	}
}
