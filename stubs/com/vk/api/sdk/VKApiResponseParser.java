// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): turns an
// answer into a value.
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
	T parse(String response) throws Exception;
}
