// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): a command that
// makes its calls through the API manager.
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.exceptions.VKApiException;

import java.io.IOException;

public abstract class ApiCommand<T> {
	public T execute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
		return onExecute(manager);
	}

	protected abstract T onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException;
}
