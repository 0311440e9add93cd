// Stand-in for AppMetrica, an analytics service that is not rebuilt: the activation settings.
package io.appmetrica.analytics;

public class AppMetricaConfig {
	final String apiKey;

	AppMetricaConfig(String apiKey) {
		this.apiKey = apiKey;
	}

	public static Builder newConfigBuilder(String apiKey) {
		return new Builder(apiKey);
	}

	public static class Builder {
		private final String apiKey;

		Builder(String apiKey) {
			this.apiKey = apiKey;
		}

		public AppMetricaConfig build() {
			return new AppMetricaConfig(apiKey);
		}
	}
}
