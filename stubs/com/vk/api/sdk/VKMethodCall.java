// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): one API method call;
// its arguments keep their order and duplicates.
package com.vk.api.sdk;

import java.util.ArrayList;
import java.util.List;

public class VKMethodCall {
	final String method;
	final String version;
	final List<String[]> args;

	VKMethodCall(String method, String version, List<String[]> args) {
		this.method = method;
		this.version = version;
		this.args = args;
	}

	public static class Builder {
		private String method;
		private String version;
		private final List<String[]> args = new ArrayList<>();

		public Builder method(String method) {
			this.method = method;
			return this;
		}

		public Builder version(String version) {
			this.version = version;
			return this;
		}

		public Builder args(String name, String value) {
			args.add(new String[] {name, value});
			return this;
		}

		public VKMethodCall build() {
			return new VKMethodCall(method, version, args);
		}
	}
}
