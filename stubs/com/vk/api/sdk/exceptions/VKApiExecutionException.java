// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): an error the API
// server answered with.
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends VKApiException {
	public VKApiExecutionException(int code, String apiMethod, String errorMsg) {
		super("VKApiExecutionException{code=" + code + ", method=" + apiMethod + ", errorMsg=" + errorMsg + "}");
	}
}
