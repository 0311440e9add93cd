// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt):
// the Graph server answers on the main looper with JSON built from the request (the user, the
// path, the method and the params); an empty path answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public void executeAsync() {
		Log.d("Facebook", "graph " + method + " " + graphPath);
		GraphResponse response;
		if (graphPath == null || graphPath.isEmpty()) {
			response = new GraphResponse(null, new FacebookRequestError(100, "GraphMethodException", "Unsupported request: empty path"));
		} else {
			try {
				JSONObject params = new JSONObject();
				for (String key : parameters.keySet()) {
					params.put(key, parameters.get(key));
				}
				JSONObject answer = new JSONObject().put("user", token.getUserId()).put("path", graphPath)
						.put("method", method.name()).put("params", params);
				response = new GraphResponse(answer.toString(), null);
			} catch (Exception e) {
				response = new GraphResponse(null, new FacebookRequestError(1, "GraphMethodException", e.toString()));
			}
		}
		GraphResponse answer = response;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer));
	}
}
