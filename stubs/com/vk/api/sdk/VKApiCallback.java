// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): the outcome of a
// call, on the main looper.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

public interface VKApiCallback<T> {
	void success(T result);

	void fail(VKApiExecutionException error);
}
