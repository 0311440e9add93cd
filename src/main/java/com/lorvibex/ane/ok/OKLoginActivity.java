/*
 * Runs an Odnoklassniki OAuth login in its own activity and reports the outcome to a waiting
 * AsyncOperation. onCreate looks up the operation by the ID in the launch intent's extras and
 * starts the SDK's authorization with the requested permissions. The SDK's reply arrives in
 * onActivityResult, which resolves the operation with the JSON result or an error string. Success,
 * error, back press and setup failure each end with finish().
 */
package com.lorvibex.ane.ok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorvibex.ane.Utils;
import com.lorvibex.ane.utils.AsyncOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.util.OkAuthType;

public class OKLoginActivity extends Activity {
	/**
	 * Key prefix for the launch extras: the caller must put the operation ID under prefix +
	 * ".async_id" and the permission array under prefix + ".permissions".
	 */
	public static String extraPrefix = "com.lorvibex.ane.vk.LoginActivity";
	private OKExtension extension = null;
	private AsyncOperation async = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Odnoklassniki ok = extension.ok;
		// Only results from the SDK's own OAuth request are handled here; other request codes fall
		// through to the default handling.
		if (ok.isActivityRequestOAuth(requestCode)) {
			ok.onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
				@Override
				public void onSuccess(@NotNull JSONObject result) {
					extension.log("success login");
					async.resolve_success(result);
					finish();
				}

				@Override
				public void onError(String error) {
					extension.log("error login, reson = " + error);
					async.resolve_error(error);
					finish();
				}
			});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBackPressed() {
		// async is null when onCreate returned early, so there may be nothing to cancel.
		if (async != null) {
			async.resolve_error("canceled");
		}
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extension = OKExtension.Instance;
		if (extension == null) {
			finish();
			return;
		}
		extension.log("Start login activity");
		try {
			Bundle extras = getIntent().getExtras();
			String async_id = extras.getString(extraPrefix + ".async_id");
			async = AsyncOperation.FromPersistentID(async_id);
			if (async == null) {
				finish();
				return;
			}
			String[] permissions_string = extras.getStringArray(extraPrefix + ".permissions");
			// A missing permissions extra makes Arrays.asList throw, and the catch below reports
			// that as an error on the operation.
			List<String> permissions = new ArrayList<String>(Arrays.asList(permissions_string));

            extension.log("Start OK.login");
            extension.ok.requestAuthorization(this, extension.redirect_uri, OkAuthType.ANY, permissions.toArray(new String[0]));

		} catch (Throwable e) {
			if (async != null) {
				async.resolve_error(e);
			} else {
				extension.log("start login session error " + Utils.ExceptionToString(e));
			}
			finish();
		}
	}
}
