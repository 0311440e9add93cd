// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): the API settings.
package com.vk.api.sdk;

public class VKApiConfig {
	public String getVersion() {
		return "5.131";
	}
}
