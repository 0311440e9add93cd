/*
 * Activity started by LoginFunction's intent. It reads the permission array from its extras,
 * registers a callback on a new callback manager, and starts a read-permission login. The SDK's
 * answer comes back through onActivityResult, which feeds the callback manager. The callback turns
 * the answer into a status event on the extension taken from FacebookExtension.Instance.
 */
package com.lorvibex.ane.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.JsonWriter;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorvibex.ane.Utils;

import java.io.StringWriter;
import java.util.Arrays;

/**
 * Short-lived activity that runs the Facebook login, which needs an activity result, and reports
 * the outcome as a status event: "login" with writeLoginResult's JSON, "login_cancel", or
 * "login_error" with the message. It finishes itself on every outcome.
 */
public class FacebookLoginActivity extends Activity {

    /**
     * Key prefix shared with LoginFunction, which puts the permission array under this prefix plus
     * ".permissions".
     */
    public static String extraPrefix = "com.lorvibex.ane.facebook.LoginActivity";

    /**
     * Set once in onCreate. When it is null, the activity finishes before anything else runs.
     */
    private FacebookExtension extension = null;
    /**
     * Created in onCreate and given every activity result; that is how the SDK reaches the
     * registered callback.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an extension there is no one to report to, so the activity just closes.
        extension = FacebookExtension.Instance;
        if (extension == null) {
            finish();
            return;
        }
        extension.log("Start login activity");

        try {
            // If the extra is missing this is null, Arrays.asList below throws, and the catch
            // reports it as login_error.
            String[] permissions = getIntent().getStringArrayExtra(extraPrefix + ".permissions");
            callbackManager = CallbackManager.Factory.create();
            // Login behavior and default audience are read from the extension afresh at each
            // login.
            LoginManager loginManager = LoginManager.getInstance()
                    .setLoginBehavior(extension.getLoginBehavior())
                    .setDefaultAudience(extension.getDefaultAudience());
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    StringWriter dst = new StringWriter();
                    JsonWriter writer = new JsonWriter(dst);
                    // A failure while writing the JSON still yields exactly one event, login_error
                    // with the throwable's toString.
                    try {
                        extension.writeLoginResult(writer, result);
                        writer.flush();
                        extension.dispatchStatusEventAsync("login", dst.toString());
                    } catch (Throwable e) {
                        extension.dispatchStatusEventAsync("login_error", e.toString());
                    }
                    // finish follows either event, so the activity closes once the answer is sent.
                    finish();
                }

                @Override
                public void onCancel() {
                    extension.dispatchStatusEventAsync("login_cancel", "");
                    finish();
                }

                @Override
                public void onError(FacebookException error) {
                    extension.dispatchStatusEventAsync("login_error", error.getMessage());
                    finish();
                }
            });
            // Opens the SDK's login screen for a result, which returns through onActivityResult.
            loginManager.logInWithReadPermissions(this, Arrays.asList(permissions));
        } catch (Exception e) {
            extension.log("start login session error " + Utils.ExceptionToString(e));
            extension.dispatchStatusEventAsync("login_error", e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback manager returns true when the result belongs to the SDK's request; any
        // other result goes to the default handling.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back sends the same login_cancel event with an empty level as the SDK's cancel.
        extension.dispatchStatusEventAsync("login_cancel", "");
        finish();
    }
}
