// Stand-in for the OK (Odnoklassniki) SDK, sign-in and API services that are not rebuilt: the outcome of a
// login or request, on the main looper.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
	void onSuccess(JSONObject json);

	void onError(String error);
}
