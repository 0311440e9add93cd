/*
 * Registers the functions exposed to the native-extension runtime under names such as
 * "initialize", "login" and "request", each backed by the Odnoklassniki SDK. "initialize" builds
 * the SDK instance in ok and sets redirect_uri, and "get_token", "logout" and "request" all call
 * through ok, so initialize must run before them. The async functions resolve their operation from
 * SDK listener callbacks, while "login" hands a persistent operation id to OKLoginActivity so that
 * activity can finish the operation later. The constructor stores each new context in the static
 * Instance.
 */
package com.lorvibex.ane.ok;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.utils.AsyncOperation;
import com.lorvibex.ane.utils.IFREAsyncFunction;
import com.lorvibex.ane.utils.IFREFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;

public class OKExtension extends ContextBase
{
	public Odnoklassniki ok;

	public String redirect_uri;

	public static OKExtension Instance;

	public OKExtension() {
		// Each construction overwrites the static, so Instance always refers to the most recently
		// created context.
		Instance = this;
	}

	@Override
	public void declareFunctions() {
		// Captured once so the anonymous functions below can use it; login starts its activity
		// through it.
		final Activity activity = getActivity();

		asyncFunction("initialize", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation operation, FREContext context, FREObject[] args) throws Throwable {
				log("OK initialize ");

				String app_id = args[0].getAsString();
				String app_key = args[1].getAsString();
				redirect_uri = "okauth://ok" + app_id;

				ok = Odnoklassniki.createInstance(activity, app_id, app_key);
				// Resolves as soon as createInstance returns, so success here does not mean any
				// token or network check happened.
				operation.resolve_success(true);
			}
		});

		asyncFunction("get_token", new IFREAsyncFunction() {
			@Override
			public void run(final AsyncOperation async, FREContext context, FREObject[] args) throws Throwable {
				// run returns without resolving; the operation stays pending until the SDK calls
				// onSuccess or onError.
				ok.checkValidTokens(new OkListener() {
					@Override
					public void onSuccess(JSONObject json) {
						async.resolve_success(json);
					}

					@Override
					public void onError(String error) {
						async.resolve_error(error);
					}
				});
			}
		});

		asyncFunction("login", new IFREAsyncFunction() {
			@Override
			public void run(AsyncOperation operation, FREContext context, FREObject[] args) throws Throwable {
				String scope = args[0].getAsString();
				// No trimming is done: "a,b" gives {"a","b"}, but "a, b" gives {"a"," b"}.
				String[] scopes = scope.split(",");
				Intent intent = new Intent(getActivity().getApplicationContext(), OKLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(OKLoginActivity.extraPrefix + ".permissions", scopes);
				// The operation is not resolved here; the persistent id lets OKLoginActivity
				// complete it after the login flow ends.
				intent.putExtra(OKLoginActivity.extraPrefix + ".async_id", operation.makePersistentID());
				activity.startActivity(intent);
			}
		});

		function("logout", new IFREFunction() {
			@Override
			public FREObject run(FREContext context, FREObject[] args) throws Throwable {
				ok.clearTokens();
				return FREObject.newObject(true);
			}
		});

		asyncFunction("request", new IFREAsyncFunction() {
			@Override
			public void run(final AsyncOperation async, FREContext context, FREObject[] args) throws Throwable {
				String method = args[0].getAsString();
				// Expects an array of two-element [key, value] arrays, e.g. [["fields","name"]]
				// becomes {fields=name}; a repeated key keeps the last value.
				FREArray params = (FREArray) args[1];
				Map<String, String> map = new HashMap<String, String>();
				long n = params.getLength();
				for (long i = 0; i < n; ++i) {
					FREArray entry = (FREArray) params.getObjectAt(i);
					map.put(entry.getObjectAt(0).getAsString(), entry.getObjectAt(1).getAsString());
				}
				ok.requestAsync(method, map, OkRequestMode.getDEFAULT(), new OkListener() {
					@Override
					public void onSuccess(JSONObject json) {
						async.resolve_success(json);
					}

					@Override
					public void onError(String error) {
						async.resolve_error(error);
					}
				});
			}
		});
	}

	@Override
	public String getTag() {
		return "ok";
	}

	@Override
	public void dispose() {

	}
}
