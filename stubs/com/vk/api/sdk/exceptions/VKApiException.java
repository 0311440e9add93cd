// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): an API failure.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
	public VKApiException(String message) {
		super(message);
	}
}
