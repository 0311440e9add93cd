/*
 * Exposes debugging helpers to the AIR side as a named function map under the tag "debug", using
 * one shared instance. The "initialize" call stores a dev flag and a test device id, then
 * dispatches an "init" status event. In dev mode it replaces that id with an uppercase MD5 hash of
 * the device's ANDROID_ID. Callers read the flag and hash through IsDevVersion, getTestDeviceHash
 * and getTestDeviceHashes, so those values are only meaningful after "initialize" has run.
 * "native_log" writes text to logcat, and "get_log" returns the current logcat dump as a string.
 */
package com.lorvibex.ane.debug;

import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.common.hash.Hashing;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DebugExtension extends ContextBase {
    /**
     * Shared instance that GetInstance creates lazily; the constructor does not assign it, so an
     * object made with new elsewhere is not the one GetInstance returns.
     */
    private static DebugExtension instance;
    /**
     * Stays false until "initialize" sets it from the AIR side.
     */
    private boolean devVersion = false;
    /**
     * Either the raw id passed to "initialize" or, in dev mode, the hashed ANDROID_ID, which
     * replaces it; null when neither is set.
     */
    private String testDeviceHash = null;


    public DebugExtension() {

    }

    /**
     * Creates the instance on first call and returns the same object afterwards; there is no
     * locking, so the first call is expected on a single thread.
     */
    public static DebugExtension GetInstance() {
        if( instance == null ) {
            instance = new DebugExtension();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "debug";
    }

    @Override
    public void dispose() {

    }

    public boolean IsDevVersion() {
        return devVersion;
    }

    public String getTestDeviceHash() { return testDeviceHash; }

    /**
     * Returns a new list with zero or one element, so callers can iterate it without a null check.
     */
    public ArrayList<String> getTestDeviceHashes() {
        ArrayList<String> hashes = new ArrayList<String>();
        if( testDeviceHash != null ) {
            hashes.add(testDeviceHash);
        }
        return hashes;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("initialize", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Expects args[0] as the dev flag and args[1] as the optional test device id;
                    // a missing args[0] throws and lands in the catch below.
                    boolean devVersion = args[0].getAsBool();
                    FREObject testDeviceId = args[1];
                    String testDeviceIdStr = null;
                    // The second argument may arrive as a null FREObject, in which case the stored
                    // id becomes null.
                    if( testDeviceId != null ) {
                        testDeviceIdStr = testDeviceId.getAsString();
                    }
                    DebugExtension.this.devVersion = devVersion;
                    DebugExtension.this.testDeviceHash = testDeviceIdStr;
                } catch( Throwable e ) {
                    // A failure here is only logged and execution goes on to the dev check, so the
                    // fields keep whatever they held before the failing step.
                    log("exception in initialize: " + Utils.ExceptionToString(e));
                }

                if( IsDevVersion() ) {
                    // Reads the per-device ANDROID_ID through the activity's content resolver, so
                    // getActivity() must be available when this runs.
                    String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Guava returns the MD5 digest as 32 lowercase hex digits, and toUpperCase
                    // turns them into uppercase, replacing any id passed in args[1].
                    String hashedDeviceId = Hashing.md5().hashString(androidId, Charset.defaultCharset()).toString().toUpperCase();
                    testDeviceHash = hashedDeviceId;
                    log("Device hashed id: " + hashedDeviceId);
                } else {
                    log("Not a dev version");
                }
                // Sent whether or not the argument parsing succeeded, so the AIR side always gets
                // an "init" reply.
                dispatchStatusEventAsync("init", "ok");
                return null;
            }
        });

        // This and the other handlers that just return null keep the name callable from AIR while
        // doing no native work.
        functionMap.put("crash", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                return null;
            }
        });

        functionMap.put("native_log", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    String text = args[0].getAsString();
                    // Uses its own logcat tag, separate from the extension's log() output, so app
                    // messages can be filtered apart.
                    Log.d("LorvibexANE/log", text);
                } catch( Throwable e ) {
                    DebugExtension.this.log("exception in log: " + Utils.ExceptionToString(e));
                }
                return null;
            }
        });

        functionMap.put("update_user_info", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                return null;
            }
        });

        functionMap.put("set_exception_handler", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                return null;
            }
        });

        functionMap.put("get_log", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                Process process = null;
                try {
                    log("about to start logcat");
                    // With -d, logcat dumps the current buffer and exits, so the read loop below
                    // reaches end of stream instead of blocking.
                    process = Runtime.getRuntime().exec("logcat -d");
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));

                    // The local StringBuilder named log does not hide the log(...) method; calls
                    // with arguments still resolve to the method.
                    StringBuilder log = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line).append('\n');
                    }
                    log("logcat completed successfully");
                    // The return happens inside try, so the finally block still destroys the
                    // process before the value reaches AIR.
                    return FREObject.newObject(log.toString());
                } catch( Throwable e ) {
                    log("in initialize: " + Utils.ExceptionToString(e));
                } finally {
                    // destroy also closes the process's streams, and with them the reader.
                    if (process != null) {
                        process.destroy();
                    }
                }
                // Reached only when starting logcat or reading its output failed; the AIR side
                // then receives null.
                return null;
            }
        });

        return functionMap;
    }
}
