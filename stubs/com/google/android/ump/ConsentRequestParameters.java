// Stand-in for Google's User Messaging Platform (consent), not served and not rebuilt: a consent info request.
package com.google.android.ump;

public class ConsentRequestParameters {
	final ConsentDebugSettings debugSettings;

	ConsentRequestParameters(ConsentDebugSettings debugSettings) {
		this.debugSettings = debugSettings;
	}

	public static class Builder {
		private ConsentDebugSettings debugSettings;

		public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
			debugSettings = settings;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(debugSettings);
		}
	}
}
