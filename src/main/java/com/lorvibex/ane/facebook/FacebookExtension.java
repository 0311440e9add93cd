/*
 * Connects the Facebook SDK to AIR through a function map under the tag "facebook", and keeps the
 * most recently constructed or lazily created instance in a static field. initialize stores the
 * app id and starts the SDK. The SDK callback posts back to the calling thread's Handler. There it
 * creates the AppEventsLogger, activates the app, installs a profile tracker that pushes
 * "profile_changed" events, and finally dispatches "init". send_event and log_purchase need that
 * logger, so initialize must have completed first. Graph calls run asynchronously: each gets a
 * numeric id, returned at once, and its result comes back as a "graph" status event tagged with
 * that id, after which the id is reused. Profile, token, login result and error data are
 * serialised to JSON text with JsonWriter.
 */
package com.lorvibex.ane.facebook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.JsonWriter;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;
import com.lorvibex.ane.inapp.ISkuProvider;
import com.lorvibex.ane.utils.IAction;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookExtension extends ContextBase {

    /**
     * Set by both the constructor and GetInstance, so it holds whichever instance was created
     * last.
     */
    public static FacebookExtension Instance = null;
    private ProfileTracker profileTracker;
    private String appID;
    /**
     * Null until the SDK initialize callback runs; until then send_event ends in its catch and
     * log_purchase throws a NullPointerException.
     */
    private AppEventsLogger logger;
    /**
     * Ids of finished graph requests, reused last-in first-out before nextRequestId grows; for
     * example requests 1, 2 and 3 run, 2 finishes, and the next request gets 2 again, then the one
     * after gets 4.
     */
    private List<Integer> freeRequestIds = new ArrayList<Integer>();
    private int nextRequestId = 1;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private ShareDialog.Mode defaultShareDialogMode = ShareDialog.Mode.AUTOMATIC;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    /**
     * Registers itself as the shared instance, so the instance created by the AIR runtime is the
     * one GetInstance later returns.
     */
    public FacebookExtension() {
        Instance = this;
    }

    public static FacebookExtension GetInstance() {
        if( Instance == null ) {
            Instance = new FacebookExtension();
        }
        return Instance;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }
    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }
    public ShareDialog.Mode getDefaultShareDialogMode() {
        return defaultShareDialogMode;
    }
    public void setDefaultShareDialogMode(ShareDialog.Mode defaultShareDialogMode) {
        this.defaultShareDialogMode = defaultShareDialogMode;
    }
    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    @Override
    public String getTag() {
        return "facebook";
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        // The named handlers below receive this context so they can call its public methods such
        // as getMyProfile, getAccessToken and logout.
        functions.put("initialize", new InitFunction(this));

        functions.put("login", new LoginFunction(this));

        functions.put("logout", new LogoutFunction(this));

        functions.put("getAccessToken", new GetAccessTokenFunction(this));

        functions.put("getMyProfile", new GetMyProfileFunction(this));

        functions.put("send_event", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // Expects args[0] as the event name and args[1] as a JSON object of
                    // parameters.
                    String eventName = args[0].getAsString();
                    String eventParamsJSON = args[1].getAsString();
                    JSONObject jsonObject = new JSONObject(eventParamsJSON);
                    Bundle bundle = new Bundle();
                    Iterator<String> keys = jsonObject.keys();
                    Double valueToSum = null;
                    while( keys.hasNext() ) {
                        String key = keys.next();
                        Object value = jsonObject.get(key);
                        // The key "value" is never put in the bundle; it becomes the amount passed
                        // to logEvent and must be numeric, otherwise the cast throws and the event
                        // is dropped in the catch.
                        if( key.equals("value") ) {
                            valueToSum = ((Number)value).doubleValue();
                        } else if( value instanceof Integer ) {
                            bundle.putInt(key, (int)value);
                        } else if( value instanceof Double ) {
                            bundle.putDouble(key, (double)value);
                        } else if( value instanceof String ) {
                            bundle.putString(key, (String)value);
                        } else if( value instanceof Boolean ) {
                            // Booleans are sent as the strings "true" or "false", not as bundle
                            // booleans.
                            bundle.putString(key, ((boolean)value) ? "true" : "false");
                        } else {
                            // Any other type, such as a nested object, array or JSON null, aborts
                            // the whole event, so none of its parameters are logged.
                            throw new Exception("invalid parameter '" + key + "' type encoded within '" + eventParamsJSON + "'");
                        }
                    }
                    // Example: {"value":4.99,"level":3,"won":true} logs with sum 4.99 and a bundle
                    // of level=3 and won="true"; without "value" the two-argument overload is
                    // used.
                    if( valueToSum == null ) {
                        logger.logEvent(eventName, bundle);
                    } else {
                        logger.logEvent(eventName, valueToSum, bundle);
                    }
                } catch (Exception e) {
                    log("in send_event: " + Utils.ExceptionToString(e));
                }
                return null;
            }
        });

        functions.put("graph", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // No request is made and null is returned when there is no token or it has
                    // expired, so the AIR side gets no request id and no later "graph" event.
                    if( accessToken == null ) {
                        return null;
                    }
                    if( accessToken.isExpired() ) {
                        return null;
                    }
                    Bundle params = new Bundle();
                    // Expects args[0] as the graph path, args[1] as a JSON object of parameters
                    // and args[2] as "GET" or "POST".
                    String jsonParams = args[1].getAsString();
                    JSONObject json = new JSONObject(jsonParams);
                    Iterator<String> keys = json.keys();
                    while( keys.hasNext() ) {
                        String key = keys.next();
                        try {
                            // Only string values are accepted; a number or boolean makes the cast
                            // throw ClassCastException, which this inner catch does not take, so
                            // the outer catch logs it and no request is sent.
                            params.putString(key, (String)json.get(key));
                        } catch( JSONException e ) {

                        }
                    }
                    // Returns the request id at once; the response arrives later as a "graph"
                    // status event carrying the same id.
                    return FREObject.newObject(graph(args[0].getAsString(), params, args[2].getAsString()));
                } catch(Exception e) {
                    log("in graph: " + Utils.ExceptionToString(e));
                }
                return null;
            }
        });

        functions.put("requestMyProfile", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                // The new profile reaches AIR through the profile tracker's "profile_changed"
                // event, not through this call's return value.
                Profile.fetchProfileForCurrentAccessToken();
                return null;
            }
        });

        functions.put("lifecycle", new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    String event = args[0].getAsString();
                    // Only "resume" does anything; "pause", "exit" and unknown events are accepted
                    // and ignored, and any exception is swallowed without logging.
                    if (event.equals("pause")) {
                    } else if (event.equals("resume")) {
                        log("activate app (from lifecycle resume)");
                        // Uses the app id stored by initialize; if initialize has not run, appID
                        // is still null here.
                        AppEventsLogger.activateApp(getActivity().getApplication(), appID);
                    } else if (event.equals("exit")) {
                    }
                } catch( Exception e ) {
                }
                return null;
            }
        });

        return functions;
    }

    /**
     * Purchases whose product details are already cached are logged at once; the rest are
     * collected and logged after one asynchronous details query.
     */
    public void log_purchases(List<Purchase> purchases, ISkuProvider skuProvider) {
        final List<Purchase> unresolved_purchases = new ArrayList<Purchase>();
        List<String> unresolved_purchase_skus = new ArrayList<String>();
        for (Purchase purchase : purchases) {
            // Purchases with zero or several skus are skipped, so every purchase kept below has
            // exactly one sku and get(0) in the callback finds it.
            if (purchase.getSkus().size() != 1) {
                continue;
            }
            String sku = purchase.getSkus().get(0);
            ProductDetails details = skuProvider.get_sku(sku);
            if (details != null) {
                log_purchase(purchase, details);
            } else {
                log("Delaying purchase with sku " + sku);
                unresolved_purchases.add(purchase);
                // Keeps the query list free of duplicates, so two pending purchases of the same
                // sku ask for its details only once.
                if (unresolved_purchase_skus.indexOf(sku) < 0) {
                    unresolved_purchase_skus.add(sku);
                }
            }
        }
        if (!unresolved_purchases.isEmpty()) {
            skuProvider.query_sku_async(unresolved_purchase_skus, new IAction<HashMap<String, ProductDetails>>() {
                @Override
                public void invoke(HashMap<String, ProductDetails> details) {
                    // Runs when the provider answers; a sku missing from the returned map is only
                    // logged, and that purchase is not retried.
                    for (Purchase purchase : unresolved_purchases) {
                        String sku = purchase.getSkus().get(0);
                        ProductDetails sku_details = details.get(sku);
                        if (sku_details != null) {
                            log("Delayed purchase with sku " + sku + " now logged");
                            log_purchase(purchase, sku_details);
                        } else {
                            log("Delayed purchase with sku " + sku + " failed to log - no sku data");
                        }
                    }
                }
            });
        }
    }

    public void log_purchase(Purchase purchase, ProductDetails sku_data) {
        try {
            String android_purchase_data = purchase.getOriginalJson();
            // productId, purchaseTime and purchaseToken are required, and getString throws
            // JSONException if one is missing, so nothing is logged; packageName uses optString
            // and becomes an empty string when absent.
            JSONObject android_purchase = new JSONObject(android_purchase_data);

            // The 1 is only an initial capacity; the bundle grows to hold all seven entries.
            final Bundle params = new Bundle(1);
            params.putCharSequence("fb_iap_product_id", android_purchase.getString("productId"));
            params.putCharSequence("fb_iap_purchase_time", android_purchase.getString("purchaseTime"));
            params.putCharSequence("fb_iap_purchase_token", android_purchase.getString("purchaseToken"));
            params.putCharSequence("fb_iap_package_name", android_purchase.optString("packageName"));
            params.putCharSequence("fb_iap_product_title", sku_data.getTitle());
            params.putCharSequence("fb_iap_product_description", sku_data.getDescription());
            params.putCharSequence("fb_iap_product_type", sku_data.getProductType());
            ProductDetails.OneTimePurchaseOfferDetails one_time_purchase_data = sku_data.getOneTimePurchaseOfferDetails();
            // Only products with a one-time purchase offer are logged; when these details are
            // null, as for subscriptions, nothing is sent.
            if( one_time_purchase_data != null ) {
                // Prices come in micro-units and are divided by 1,000,000 to three decimals with
                // half-up rounding; for example 4,990,000 becomes 4.990 and 1,234,567 becomes
                // 1.235.
                BigDecimal price = BigDecimal.valueOf(one_time_purchase_data.getPriceAmountMicros()).divide(BigDecimal.valueOf(1000000), 3, RoundingMode.HALF_UP);
                // An unknown currency code makes Currency.getInstance throw
                // IllegalArgumentException, which the JSONException catch below does not take, so
                // it reaches the caller.
                Currency currency = Currency.getInstance(one_time_purchase_data.getPriceCurrencyCode());

                logger.logPurchase(price, currency, params);
                log("Logging purchase "+price.toString()+" "+currency.toString()+" {"+params.toString()+"}");
            }
        } catch (JSONException e) {
            log("Error parsing in-app subscription data: " + Utils.ExceptionToString(e));
        }
    }

    /**
     * Returns {"profile":null} when no profile is loaded; if writing fails midway the partial text
     * written so far is returned.
     */
    public String getMyProfile() {
        log("get facebook my profile");
        StringWriter dst = new StringWriter();
        JsonWriter writer = new JsonWriter(dst);
        try {
            writer.beginObject();

            writer.name("profile");
            writeProfile(writer, Profile.getCurrentProfile(), AccessToken.getCurrentAccessToken());

            writer.endObject();

            writer.flush();
        } catch( Throwable e ) {
            log("in getMyProfile: " + Utils.ExceptionToString(e));
        }

        return dst.toString();
    }

    /**
     * Produces {"code":…,"subcode":…,"type":…,"message":…}, which graph sends after the "id:0:"
     * prefix.
     */
    private String describeError(FacebookRequestError error) {
        StringWriter dst = new StringWriter();
        JsonWriter writer = new JsonWriter(dst);
        try {
            writer.beginObject();

            writer.name("code");
            writer.value(error.getErrorCode());

            writer.name("subcode");
            writer.value(error.getSubErrorCode());

            writer.name("type");
            writer.value(error.getErrorType());

            writer.name("message");
            writer.value(error.getErrorMessage());

            writer.endObject();

            writer.flush();
        } catch( Throwable e ) {
            log("in describeError: " + Utils.ExceptionToString(e));
        }

        return dst.toString();
    }

    public int graph(String url, Bundle params, String method) {
        HttpMethod httpMethod;
        // An unsupported method throws before an id is taken, so a failed call never uses up a
        // request id.
        if( method.equals("GET") ) {
            httpMethod = HttpMethod.GET;
        } else if( method.equals("POST") ) {
            httpMethod = HttpMethod.POST;
        } else {
            throw new IllegalArgumentException("invalid method");
        }
        // request ids return to the free list once their request completes
        int requestId;
        if( freeRequestIds.isEmpty() ) {
            requestId = nextRequestId++;
        } else {
            requestId = freeRequestIds.remove(freeRequestIds.size() - 1);
        }
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), url,
                params, httpMethod, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError err = response.getError();
                if( err != null ) {
                    // Events carry "id:status:payload", for example "3:1:" followed by the raw
                    // response text on success, or "3:0:" followed by the describeError JSON on
                    // failure.
                    dispatchStatusEventAsync("graph", requestId + ":0:" + describeError(err));
                } else {
                    String answer = response.getRawResponse();
                    dispatchStatusEventAsync("graph", requestId + ":1:" + answer);
                }
                // The id goes back to the free list only after the event is dispatched, so a
                // following request may get it again.
                freeRequestIds.add(requestId);
            }
        });
        graphRequest.executeAsync();
        return requestId;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Returns {"token":null} when there is no current token, otherwise the uid, token string and
     * expired flag.
     */
    public String getAccessToken() {
        log("get facebook accesstoken");
        StringWriter dst = new StringWriter();
        JsonWriter writer = new JsonWriter(dst);
        try {
            writer.beginObject();

            writer.name("token");
            writeToken(writer, AccessToken.getCurrentAccessToken());

            writer.endObject();

            writer.flush();
        } catch( Throwable e ) {
            log("in getAccessToken: " + Utils.ExceptionToString(e));
        }

        return dst.toString();
    }

    /**
     * Joins items with commas and no spaces; an empty collection gives an empty string, and
     * {"email","public_profile"} gives "email,public_profile" in the set's iteration order.
     */
    private static String JoinWithComma(Iterable<String> list) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> it = list.iterator();

        boolean first = true;
        while( it.hasNext() ) {
            if( first ) {
                first = false;
            } else {
                builder.append(',');
            }
            builder.append(it.next());
        }

        return builder.toString();
    }

    /**
     * Writes JSON null for a missing profile; the three permission fields appear only when a token
     * is also present.
     */
    private void writeProfile(JsonWriter writer, Profile profile, AccessToken token) throws IOException {
        if( profile == null ) {
            writer.nullValue();
            return;
        }
        writer.beginObject();

        writer.name("id");
        writer.value(profile.getId());

        writer.name("first_name");
        writer.value(profile.getFirstName());

        writer.name("last_name");
        writer.value(profile.getLastName());

        if( token != null ) {
            writer.name("granted_permissions");
            writer.value(JoinWithComma(token.getPermissions()));

            writer.name("declined_permissions");
            writer.value(JoinWithComma(token.getDeclinedPermissions()));

            writer.name("expired_permissions");
            writer.value(JoinWithComma(token.getExpiredPermissions()));
        }

        writer.endObject();
    }

    /**
     * Writes a token object plus arrays of the recently granted and denied permissions, or JSON
     * null when there is no result.
     */
    public void writeLoginResult(JsonWriter writer, LoginResult result) throws IOException {
        if( result == null ) {
            writer.nullValue();
            return;
        }
        writer.beginObject();

        writer.name("token");
        writeToken(writer, result.getAccessToken());

        writer.name("granted");
        writer.beginArray();
        for( String p : result.getRecentlyGrantedPermissions() ) {
            writer.value(p);
        }
        writer.endArray();

        writer.name("denied");
        writer.beginArray();
        for( String p : result.getRecentlyDeniedPermissions() ) {
            writer.value(p);
        }
        writer.endArray();

        writer.endObject();
    }

    private void writeToken(JsonWriter writer, AccessToken accessToken) throws IOException {
        if( accessToken == null ) {
            writer.nullValue();
            return;
        }
        writer.beginObject();

        writer.name("uid");
        writer.value(accessToken.getUserId());

        writer.name("token");
        writer.value(accessToken.getToken());

        writer.name("expired");
        writer.value(accessToken.isExpired());

        writer.endObject();
    }

    /**
     * Returns before the SDK is ready; the AIR side learns of completion from the "init" event
     * dispatched in the posted runnable.
     */
    public void initialize(String appId) {
        log("initialize facebook sdk (1)");

        appID = appId;

        // The Handler binds to the calling thread's Looper, so initialize must run on a thread
        // that has one, and the setup below runs back on that thread.
        Handler handler = new Handler();
        FacebookSdk.InitializeCallback callback = new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                log("facebook initialized");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        log("activate app (from initialize)");
                        FacebookSdk.setAutoLogAppEventsEnabled(true);
                        logger = AppEventsLogger.newLogger(getActivity());
                        AppEventsLogger.activateApp(getActivity().getApplication());
                        // Stops any tracker from an earlier initialize before replacing it, so a
                        // repeated call leaves only one tracker sending "profile_changed" events.
                        if (profileTracker != null) {
                            profileTracker.stopTracking();
                        }
                        profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                StringWriter dst = new StringWriter();
                                JsonWriter writer = new JsonWriter(dst);
                                try {
                                    writer.beginObject();

                                    writer.name("profile");
                                    writeProfile(writer, currentProfile, AccessToken.getCurrentAccessToken());

                                    writer.endObject();

                                    writer.flush();

                                    dispatchStatusEventAsync("profile_changed", dst.toString());
                                } catch( Throwable e ) {
                                    log("in profile_tracker.changed: " + Utils.ExceptionToString(e));
                                }
                            }
                        };
                        // Dispatched last, after the logger and tracker exist, so AIR code that
                        // waits for "init" can send events right away.
                        dispatchStatusEventAsync("init", "ok");
                    }
                });
            }
        };

        // Uses the application context so the SDK does not hold the activity itself.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), callback);

        try {
            // Diagnostic only. It logs the SDK signature and a Base64 SHA-1 key hash for each
            // signing certificate. Base64.DEFAULT ends each hash with a line break. Failures
            // are only logged.
            Log.d("meduzikane", "Facebook signature: " + FacebookSdk.getApplicationSignature(getActivity()) + "=");
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signing certificate yields its own key hash line in the log.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.d("meduzikane", "KeyHash found: " + keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("meduzikane", "Cannot get KeyHash, no such name");
        } catch (NoSuchAlgorithmException e) {
            Log.d("meduzikane", "Cannot get KeyHash, no algorithm found");
        }
    }

    @Override
    public void dispose() {
        // Stops the profile tracker, if one was created, so it sends no more "profile_changed"
        // events after the context is released.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }
}
