/*
 * Runs the VK login flow in its own activity, started by the extension's login function, and
 * settles the AsyncOperation whose persistent ID arrives in the intent extras. onCreate looks up
 * the extension and the operation, maps permission names to VK scopes and starts VK.login.
 * onActivityResult turns the SDK's result into either success with the token JSON or an error. The
 * back button cancels.
 */
package com.lorvibex.ane.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorvibex.ane.Utils;
import com.lorvibex.ane.utils.AsyncOperation;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class VKLoginActivity extends Activity {

    private VKExtension extension = null;
    private AsyncOperation async;

    /**
     * Prefix for the intent extra keys, shared with VKExtension, which writes the .permissions and
     * .async_id extras.
     */
    public static String extraPrefix = "com.lorvibex.ane.vk.LoginActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK callback is tried first; the fallback below runs only when data is null or
        // VK.onActivityResult reports it did not handle the result.
        if (data == null || !VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NotNull VKAccessToken vkAccessToken) {
                extension.log("VK success login");
                JSONObject out = new JSONObject();
                try {
                    // Resolves with an object holding one token entry, built by tokenToJSON from
                    // the new access token.
                    out.put("token", extension.tokenToJSON(vkAccessToken));
                } catch (Exception e) {
                    extension.log(Utils.ExceptionToString(e));
                }
                async.resolve_success(out);
                finish();
            }

            @Override
            public void onLoginFailed(int errorCode) {
                extension.log("VK error login, code = " + errorCode);
                // The caller receives the SDK's numeric code inside the message, e.g. ErrorCode 5.
                async.resolve_error("ErrorCode " + errorCode);
                finish();
            }
        })) {
            // An unhandled result with request code 282 is reported as Canceled and ends the
            // activity; other codes go to the base class.
            if (requestCode == 282) {
                extension.log("VK login closed");
                async.resolve_error("Canceled");
                finish();
            } else super.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the static extension instance there is no way to log or resolve, so the activity
        // just closes.
        extension = VKExtension.Instance;
        if(extension == null) {
            finish();
            return;
        }
        extension.log("Start login activity");

        try {
            Bundle extras = getIntent().getExtras();
            String uuid = extras.getString(extraPrefix + ".async_id");
            // When FromPersistentID gives null, the activity closes without resolving anything.
            async = AsyncOperation.FromPersistentID(uuid);
            if (async == null) {
                finish();
                return;
            }

            List<String> permissions_str = new ArrayList<String>(
                    Arrays.asList(extras.getStringArray(extraPrefix + ".permissions")));
            List<VKScope> permissions = new ArrayList<VKScope>();
            // Only user_friends (to FRIENDS) and post (to WALL) are mapped. Any other name is
            // skipped, so an empty list is passed when none match.
            for (String str : permissions_str) {
                switch (str) {
                    case "user_friends":
                        permissions.add(VKScope.FRIENDS);
                        break;
                    case "post":
                        permissions.add(VKScope.WALL);
                        break;
                }
            }
            extension.log("Start VK.login");
            VK.login(this, permissions);
        } catch (Exception e) {
            extension.log("start login session error " + Utils.ExceptionToString(e));
            if (async != null) {
                async.resolve_error(e);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(async != null)
            async.resolve_error("canceled");
        finish();
    }
}
