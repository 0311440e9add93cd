// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): the API server
// answers with {"response":{"method","version","user_id","params":[[name, value], ...]}} built
// from the call; without a valid token, or for an empty method, it answers with an error.
package com.vk.api.sdk;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKApiManager {
	private final VKApiConfig config = new VKApiConfig();

	public VKApiConfig getConfig() {
		return config;
	}

	public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws VKApiException {
		VKAccessToken token = VKAccessToken.Companion.restore(VK.preferences());
		if (token == null || !token.isValid()) {
			throw new VKApiExecutionException(5, call.method, "User authorization failed: no access_token passed.");
		}
		if (call.method == null || call.method.isEmpty()) {
			throw new VKApiExecutionException(3, call.method, "Unknown method passed");
		}
		try {
			JSONArray params = new JSONArray();
			for (String[] arg : call.args) {
				params.put(new JSONArray().put(arg[0]).put(arg[1]));
			}
			JSONObject answer = new JSONObject().put("response", new JSONObject().put("method", call.method)
					.put("version", call.version).put("user_id", token.getUserId()).put("params", params));
			return parser.parse(answer.toString());
		} catch (Exception e) {
			throw new VKApiException(e.toString());
		}
	}
}
