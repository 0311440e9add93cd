/*
 * Exposes VK SDK features to the AIR runtime as named native functions: initialization, login,
 * logout, reading the saved token, and generic API requests. Async functions report through an
 * AsyncOperation. login hands that operation to VKLoginActivity by a persistent ID and the
 * activity resolves it, while request resolves it from the SDK callback. The constructor publishes
 * the instance in a static field so the login activity can reach its logging and token conversion.
 */
package com.lorvibex.ane.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;
import com.lorvibex.ane.utils.AsyncOperation;
import com.lorvibex.ane.utils.IFREAsyncFunction;
import com.lorvibex.ane.utils.IFREFunction;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.utils.VKUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKExtension extends ContextBase {

    public static VKExtension Instance = null;

    private VKUser current_user;

    public VKExtension() {
        Instance = this;
    }

    @Override
    public String getTag() {
        return "vk";
    }

    @Override
    public void dispose() {
    }

    /**
     * SharedPreferences file name from which getToken restores the stored access token.
     */
    private static final String VK_PREFERENCE_NAME = "com.vkontakte.android_pref_name";

    /**
     * Returns null both when no token is stored and when the stored one is not valid, so callers
     * handle a single case.
     */
    private VKAccessToken getToken() {
        SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences(VK_PREFERENCE_NAME, Context.MODE_PRIVATE);
        VKAccessToken token = VKAccessToken.Companion.restore(sharedPreferences);
        if (token == null || !token.isValid()) {
            return null;
        } else {
            return token;
        }
    }

    /**
     * Produces JSONObject.NULL for a null token, so get_token returns the string null. Otherwise
     * it builds an object with uid and token; a JSON error is logged and the object is returned as
     * far as it was filled.
     */
    public Object tokenToJSON(VKAccessToken token) {
        if(token == null) {
            return JSONObject.NULL;
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", token.getUserId());
                obj.put("token", token.getAccessToken());
            } catch (JSONException e) {
                log(Utils.ExceptionToString(e));
            }
            return obj;
        }
    }

    @Override
    public void declareFunctions() {
        final Activity activity = getActivity();

        // Resolves with true even when the fingerprint lookup or SDK initialization throws, so the
        // failure shows only in the log.
        asyncFunction("initialize", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation async, FREContext context, FREObject[] args) throws Throwable {
                log("VK initialize ");
                try {
                    String[] fingerprints = VKUtils.getCertificateFingerprint(activity, activity.getPackageName());
                    for(String fp: fingerprints) {
                        log("Found fingerprint: " + fp);
                    }
                    VK.initialize(getActivity());
                } catch (Throwable t) {
                    log("exception in initialize: " + Utils.ExceptionToString(t));
                }
                async.resolve_success(true);
            }
        });

        asyncFunction("login", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation async, FREContext context, FREObject[] args) throws Throwable {
                // Permissions arrive as one comma-separated string; e.g. user_friends,post becomes
                // two entries. The operation is not resolved here but later by VKLoginActivity
                // through the persistent ID.
                String[] permissions = args[0].getAsString().split(",");
                Intent intent = new Intent(getActivity().getApplicationContext(), VKLoginActivity.class);
                intent.putExtra(VKLoginActivity.extraPrefix + ".permissions", permissions);
                intent.putExtra(VKLoginActivity.extraPrefix + ".async_id", async.makePersistentID());
                activity.startActivity(intent);
            }
        });

        function("logout", new IFREFunction() {
            @Override
            public FREObject run(FREContext context, FREObject[] args) throws Throwable {
                VK.logout();
                return null;
            }
        });

        function("get_token", new IFREFunction() {
            @Override
            public FREObject run(FREContext context, FREObject[] args) throws Throwable {
                // Returns the token JSON as a string for the runtime to parse, or null when no
                // valid token is stored.
                return FREObject.newObject(tokenToJSON(getToken()).toString());
            }
        });

        asyncFunction("request", new IFREAsyncFunction() {
            @Override
            public void run(final AsyncOperation async, FREContext context, FREObject[] args) throws Throwable {
                final VKApiCommand command = new VKApiCommand(args[0].getAsString());

                // args[1] is an array of two-element arrays, each read as name then value; e.g.
                // [[fields, photo_200]] adds one argument named fields.
                FREArray array = (FREArray)args[1];
                long arrayLength = array.getLength();
                for(long l=0; l<arrayLength; l++) {
                    FREArray obj = (FREArray)array.getObjectAt(l);
                    command.addArgument(obj.getObjectAt(0).getAsString(), obj.getObjectAt(1).getAsString());
                }

                // The SDK runs the command and reports through the callback: success resolves with
                // the parsed JSONObject, and failure resolves with the SDK exception.
                VK.execute(command, new VKApiCallback<JSONObject>() {

                    @Override
                    public void success(JSONObject response) {
                        async.resolve_success(response);
                    }

                    @Override
                    public void fail(@NotNull VKApiExecutionException e) {
                        async.resolve_error(e);
                    }
                });
            }
        });

    }
}
