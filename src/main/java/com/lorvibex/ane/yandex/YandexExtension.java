/*
 * Bridges an AIR native extension to the Yandex Mobile Ads SDK and AppMetrica analytics.
 * declareFunctions registers named functions that the runtime calls; the ad functions look up, or
 * create on first use, one RewardedUnit or InterstitialUnit per block ID. Each unit owns a loader,
 * the loaded ad and any pending async operations, which it resolves from SDK callbacks while also
 * sending status events. User profile attributes are staged in userParams, with changed keys
 * tracked in updatedParams, and reportUserProfile sends them to AppMetrica. Ad impressions and
 * Google Play purchases are turned into AppMetrica revenue reports; purchases whose product
 * details are not cached are queried asynchronously first.
 */
package com.lorvibex.ane.yandex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;
import com.lorvibex.ane.inapp.ISkuProvider;
import com.lorvibex.ane.utils.AsyncOperation;
import com.lorvibex.ane.utils.IAction;
import com.lorvibex.ane.utils.IFREAsyncFunction;
import com.lorvibex.ane.utils.IFREFunction;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.Revenue;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YandexExtension extends ContextBase {
    /**
     * Set by every constructor call, so it refers to the most recently created context;
     * GetInstance creates one only when none exists yet.
     */
    public static YandexExtension Instance;

    /**
     * Last known value per profile attribute key. A key that is present with a null value means
     * "reset", which is different from a key that is absent.
     */
    private HashMap<String, Object> userParams = new HashMap<>();
    /**
     * Keys whose value changed since the last flush. reportUserProfile sends only these keys and
     * then empties the set.
     */
    private HashSet<String> updatedParams = new HashSet<>();

    public YandexExtension() {
        Instance = this;
    }

    public static YandexExtension GetInstance() {
        if (Instance == null) {
            Instance = new YandexExtension();
        }
        return Instance;
    }

    @Override
    public String getTag() {
        return "yandex";
    }

    /**
     * One unit per block ID. Units are created on first use by any ad function and are never
     * removed, so loaded ads and pending operations persist across calls.
     */
    private Hashtable<String, RewardedUnit> rewardedUnits = new Hashtable<>();

    /**
     * Load, show and is_loaded calls for the same block ID share one unit and its state. The first
     * lookup also builds a loader bound to the activity current at that moment.
     */
    private RewardedUnit getRewardedUnit(String blockID) {
        if(!rewardedUnits.containsKey(blockID)) {
            RewardedUnit unit = new RewardedUnit(blockID);
            rewardedUnits.put(blockID, unit);
            return unit;
        }else{
            return rewardedUnits.get(blockID);
        }
    }

    private Hashtable<String, InterstitialUnit> interstitialUnits = new Hashtable<>();

    private InterstitialUnit getInterstitialUnit(String blockID) {
        if(!interstitialUnits.containsKey(blockID)) {
            InterstitialUnit unit = new InterstitialUnit(blockID);
            interstitialUnits.put(blockID, unit);
            return unit;
        }else{
            return interstitialUnits.get(blockID);
        }
    }

    @Override
    public void declareFunctions() {
        // The first argument is passed to newConfigBuilder as the AppMetrica key. Activity
        // auto-tracking is enabled after activation, and true is returned synchronously.
        function("initialize_metrica", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                AppMetricaConfig config = AppMetricaConfig
                        .newConfigBuilder(freObjects[0].getAsString())
                        .build();
                AppMetrica.activate(getActivity().getApplicationContext(), config);
                AppMetrica.enableActivityAutoTracking(getActivity().getApplication());
                return FREObject.newObject(true);
            }
        });

        // Resolves true only when the SDK reports that initialization completed. There is no
        // failure path, so the operation stays pending until that callback arrives.
        asyncFunction("initialize_ads", new IFREAsyncFunction() {
            @Override
            public void run(final AsyncOperation async, FREContext freContext, FREObject[] freObjects) throws Throwable {
                MobileAds.initialize(getActivity().getApplication(), new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        async.resolve_success(true);
                    }
                });
            }
        });
        // Ignores its arguments and returns null.
        function("ads_debug", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                return null;
            }
        });
        // Returns the unit's ready-to-show flag. An unseen block ID creates a fresh unit and
        // therefore reports false.
        function("rewarded_is_loaded", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                return FREObject.newObject(getRewardedUnit(freObjects[0].getAsString()).isLoaded());
            }
        });
        function("interstitial_is_loaded", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                return FREObject.newObject(getInterstitialUnit(freObjects[0].getAsString()).isLoaded());
            }
        });
        // The async operation is kept by the unit and resolved later by its load listener, or
        // rejected if another load replaces it.
        asyncFunction("rewarded_load", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation async, FREContext freContext, FREObject[] freObjects) throws Throwable {
                getRewardedUnit(freObjects[0].getAsString()).load(async);
            }
        });
        asyncFunction("interstitial_load", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation async, FREContext freContext, FREObject[] freObjects) throws Throwable {
                getInterstitialUnit(freObjects[0].getAsString()).load(async);
            }
        });
        // Resolves with whether a reward was granted before the ad closed, or rejects with "not
        // loaded".
        asyncFunction("rewarded_show", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation async, FREContext freContext, FREObject[] freObjects) throws Throwable {
                getRewardedUnit(freObjects[0].getAsString()).show(async);
            }
        });
        asyncFunction("interstitial_show", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation async, FREContext freContext, FREObject[] freObjects) throws Throwable {
                getInterstitialUnit(freObjects[0].getAsString()).show(async);
            }
        });

        // Pending profile changes are flushed before the event, so the event follows the latest
        // attributes. "$identify" only triggers that flush and is not reported itself; the second
        // argument is sent as the event's parameter string.
        function("metrica_send_event", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                reportUserProfile();
                String eventName = freObjects[0].getAsString();
                if(eventName.equals("$identify")) {
                    return null;
                }
                AppMetrica.reportEvent(eventName, freObjects[1].getAsString());
                return null;
            }
        });

        // Only stages the changes. Nothing is sent until the next metrica_send_event or
        // metrica_reset_user call.
        function("metrica_update_user", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                String json = freObjects[0].getAsString();
                updateUserParamsFromJsonString(json);
                return null;
            }
        });

        // A null first argument logs the user out by clearing the staged state and the profile ID.
        // Otherwise the params are replaced by the JSON, the profile ID is set and the profile is
        // flushed. Because the maps were cleared first, every key in the JSON counts as changed
        // and is resent.
        function("metrica_reset_user", new IFREFunction() {
            @Override
            public FREObject run(FREContext freContext, FREObject[] freObjects) throws Throwable {
                if(freObjects[0] == null) {
                    userParams.clear();
                    updatedParams.clear();
                    AppMetrica.setUserProfileID(null);
                }else{
                    String id = freObjects[0].getAsString();
                    String json = freObjects[1].getAsString();
                    userParams.clear();
                    updatedParams.clear();
                    updateUserParamsFromJsonString(json);
                    // The ID is set before the flush so that the attributes are attached to the
                    // new profile.
                    AppMetrica.setUserProfileID(id);
                    reportUserProfile();
                }
                return null;
            }
        });
    }

    /**
     * Malformed JSON makes the constructor throw, and that exception reaches the calling function.
     * JSON null is mapped to Java null so it becomes an attribute reset; for example
     * {"level":5,"name":null} stages level=5 and resets name.
     */
    private void updateUserParamsFromJsonString(String json) throws JSONException {
        JSONObject params = new JSONObject(json);
        Iterator<String> iter = params.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // A failure while reading one key only skips that key; the remaining keys are still
            // applied.
            try {
                Object value = params.get(key);
                if (value == JSONObject.NULL) {
                    value = null;
                }
                updateUserParam(key, value);
            } catch (JSONException e) {
                // unreadable keys are skipped
            }
        }
    }

    /**
     * Builds a single UserProfile from the changed keys only, picking the attribute kind from the
     * value's runtime type. org.json yields Integer or Double for numbers, and both are sent as
     * custom numbers. A value of any other type, such as a nested object or array, is only logged.
     */
    void reportUserProfile() {
        if (updatedParams.isEmpty()) {
            return;
        }
        UserProfile.Builder builder = UserProfile.newBuilder();
        for (String key : updatedParams) {
            Object v = userParams.get(key);
            if (v instanceof String) {
                String stringValue = (String)v;
                builder.apply(Attribute.customString(key).withValue(stringValue));
            } else if (v instanceof Double) {
                double number = (double)v;
                builder.apply(Attribute.customNumber(key).withValue(number));
            } else if (v instanceof Boolean) {
                boolean logical = (boolean)v;
                builder.apply(Attribute.customBoolean(key).withValue(logical));
            } else if (v instanceof Integer) {
                int number = (int)v;
                builder.apply(Attribute.customNumber(key).withValue(number));
            } else if (v == null) {
                builder.apply(Attribute.customString(key).withValueReset());
            } else {
                this.log("don't know how to submit metrica key '" + key + "' with value '" + v.toString() + "'");
            }
        }
        // The changed set is cleared even for keys that were logged and skipped, so those keys are
        // not retried on later flushes.
        AppMetrica.reportUserProfile(builder.build());
        updatedParams.clear();
    }

    /**
     * Marks a key as changed only when its value actually differs. If level is staged as 5, an
     * update to 5 is ignored and an update to 6 is marked. Integer 5 and Double 5.0 are not equal,
     * so that change is marked. A key seen for the first time is always marked, even with a null
     * value.
     */
    void updateUserParam(String name, Object v) {
        if (userParams.containsKey(name)) {
            Object currentValue = userParams.get(name);
            if (v == null && currentValue == null) {
                return;
            }
            if (v != null && v.equals(currentValue)) {
                return;
            }
        }
        userParams.put(name, v);
        updatedParams.add(name);
    }

    /**
     * Flattens nested objects into dotted keys. For example, {"a":{"b":1},"revenue":0.5} becomes
     * {"a.b":1}. blockId and revenue are compared without the prefix, so they are dropped at every
     * nesting level. Arrays are copied as they are.
     */
    private void toPayload(JSONObject payload, JSONObject json, String prefix) throws JSONException {
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if ("blockId".equals(key) || "revenue".equals(key)) {
                continue;
            }
            Object v = json.get(key);
            if (v instanceof JSONObject) {
                toPayload(payload, (JSONObject) v, prefix + key + ".");
            } else {
                payload.put(prefix + key, v);
            }
        }
    }

    /**
     * Any failure here is caught and logged, so an impression callback never throws back into the
     * ad SDK. This covers a missing currency, revenue or blockId field. An unknown currency code
     * is reported in USD, from the revenueUSD field.
     */
    public void reportImpression(ImpressionData impressionData) {
        try {
            String rawData = impressionData.getRawData();
            JSONObject impressionJSON = new JSONObject(rawData);
            Currency currency = null;
            try {
                // A missing currency field throws JSONException rather than
                // IllegalArgumentException, so that case ends in the outer catch and nothing is
                // reported.
                currency = Currency.getInstance(impressionJSON.getString("currency"));
            } catch (IllegalArgumentException unknownCode) {
                // An unknown currency code falls back to the USD revenue below.
            }
            // revenue is read even when the currency falls back, so a missing revenue field aborts
            // the report in either case.
            double amount = impressionJSON.getDouble("revenue");
            if (currency == null) {
                currency = Currency.getInstance("USD");
                amount = impressionJSON.getDouble("revenueUSD");
            }

            JSONObject payloadJSON = new JSONObject();
            // The payload holds every impression field except the revenue and blockId values,
            // which are sent through the builder instead.
            toPayload(payloadJSON, impressionJSON, "");

            // The amount is converted to micros and truncated by the cast. For example, 0.0125
            // becomes 12500.
            Revenue revenue = Revenue.newBuilder(
                            (long)(amount * 1000000),
                            currency)

                    .withProductID(impressionJSON.getString("blockId"))
                    .withPayload(payloadJSON.toString())
                    .build();

            AppMetrica.reportRevenue(revenue);
        } catch (Exception ex) {
            this.log("Failed to send onImpression revenue data: " + Utils.ExceptionToString(ex));
        }
    }

    /**
     * Only purchases with exactly one product are handled. Those whose product details are already
     * cached are logged at once. The others are collected, and their distinct product IDs are
     * queried in one async request. The callback logs each delayed purchase whose details came
     * back and logs a message for the rest.
     */
    public void logPurchases(final List<Purchase> purchases, ISkuProvider skuProvider) {
        List<Purchase> unresolved_purchases = new ArrayList<Purchase>();
        List<String> unresolved_skus = new ArrayList<String>();
        for(final Purchase purch : purchases) {
            if(purch.getProducts().size() != 1) continue;
            String sku_id = purch.getProducts().get(0);
            ProductDetails sku = skuProvider.get_sku(sku_id);
            if(sku != null) {
                logPurchase(purch, sku);
            } else {
                log("Delaying purchase with sku " + sku_id);
                unresolved_purchases.add(purch);
                // Keeps each product ID once in the query, even when several purchases share it.
                if(unresolved_skus.indexOf(sku_id) < 0) {
                    unresolved_skus.add(sku_id);
                }
            }
        }
        if(!unresolved_purchases.isEmpty()) {
            skuProvider.query_sku_async(unresolved_skus, new IAction<HashMap<String, ProductDetails>>() {
                @Override
                public void invoke(HashMap<String, ProductDetails> skus) {
                    for(Purchase purch : unresolved_purchases) {
                        String sku_id = purch.getSkus().get(0);
                        ProductDetails sku_details = skus.get(sku_id);
                        if(sku_details != null) {
                            log("Delayed purchase with sku " + sku_id + " now logged");
                            logPurchase(purch, sku_details);
                        } else {
                            log("Delayed purchase with sku " + sku_id + " failed to log - no sku data");
                        }
                    }
                }
            });
        }
    }

    /**
     * The price, currency and product ID come from the one-time purchase offer. The receipt
     * carries the purchase's original JSON and signature. Any exception, including one raised
     * while reading the offer details, is caught and logged, so a failed purchase report never
     * propagates to the caller.
     */
    public void logPurchase(Purchase purch, ProductDetails sku) {
        try {
            Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
                    .withData(purch.getOriginalJson())
                    .withSignature(purch.getSignature())
                    .build();
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = sku.getOneTimePurchaseOfferDetails();
            Currency currency = Currency.getInstance(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            JSONObject payload = new JSONObject();
            payload.put("source", "Google Play");
            payload.put("OrderID", purch.getOrderId());
            // getPriceAmountMicros is already in micros and is passed through unchanged. For
            // example, 990000 is logged as 0.99.
            Revenue revenue = Revenue.newBuilder(oneTimePurchaseOfferDetails.getPriceAmountMicros(), currency)
                    .withProductID(sku.getProductId())
                    .withReceipt(receipt)
                    .withPayload(payload.toString())
                    .build();
            AppMetrica.reportRevenue(revenue);
            log("Logging purchase " + (oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000.0)
                    + " " + currency.toString() + " {" + sku.getProductId() + "}");
        } catch (Exception ex) {
            log("Error loggin purchase: " + Utils.ExceptionToString(ex));
        }
    }

    /**
     * Nothing is released; units and their loaded ads stay referenced by the maps.
     */
    @Override
    public void dispose() {

    }

    /**
     * Tracks the load and show lifecycle of one rewarded block. At most one load and one show
     * operation are pending at a time, and a newer request rejects the older one with "overriden".
     * rewardedResult records whether onRewarded fired during the current show.
     */
    class RewardedUnit implements RewardedAdEventListener {
        private RewardedAdLoader adLoader;
        private AsyncOperation rewardedLoadOperation;
        private AsyncOperation rewardedShowOperation;
        private boolean isLoading = false;
        private boolean isReadyToShow = false;
        private RewardedAd rewardedAd;
        private boolean rewardedResult;
        private String blockID;

        public RewardedUnit(final String blockID) {
            this.blockID = blockID;
            // The loader is created once per unit and reused for every load.
            adLoader = new RewardedAdLoader(getActivity());
            adLoader.setAdLoadListener(new RewardedAdLoadListener() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    log("rewarded ad loaded");
                    if(rewardedLoadOperation != null) {
                        rewardedLoadOperation.resolve_success(true);
                        rewardedLoadOperation = null;
                    }
                    isLoading = false;
                    discardRewardedAd();
                    isReadyToShow = true;
                    rewardedAd = ad;
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adError) {
                    isLoading = false;
                    discardRewardedAd();
                    log("rewarded ad failed to load: " + adError.toString());
                    if(rewardedLoadOperation != null) {
                        rewardedLoadOperation.resolve_error(adError.toString());
                        rewardedLoadOperation = null;
                    }
                }
            });
        }

        /**
         * Detaching the listener stops an old ad's callbacks from resolving this unit's
         * operations.
         */
        private void discardRewardedAd() {
            if(rewardedAd != null) {
                rewardedAd.setAdEventListener(null);
                rewardedAd = null;
                isReadyToShow = false;
            }
        }

        public boolean isLoaded() {
            return isReadyToShow;
        }

        /**
         * A load request made while another is pending rejects the earlier one and drops the
         * current ad. Any in-flight request is then cancelled before the new one starts, and
         * isLoading is set after loadAd.
         */
        public void load(AsyncOperation async) {
            if(rewardedLoadOperation != null) {
                rewardedLoadOperation.resolve_error("overriden");
                rewardedLoadOperation = null;
                discardRewardedAd();
            }
            rewardedLoadOperation = async;
            if(isLoading) {
                adLoader.cancelLoading();
                isLoading = false;
            }
            log("rewarded ad load requested");
            adLoader.loadAd(new AdRequestConfiguration.Builder(this.blockID).build());
            isLoading = true;
        }

        /**
         * The ready flag is cleared as soon as showing starts, so a second show fails with "not
         * loaded" until a new ad loads. The event listener is attached only at show time.
         */
        public void show(AsyncOperation async) {
            if(rewardedShowOperation != null) {
                rewardedShowOperation.resolve_error("overriden");
                rewardedShowOperation = null;
            }
            if(isReadyToShow) {
                // Reset for each show, so a reward from an earlier show cannot leak into this
                // result.
                rewardedResult = false;
                isReadyToShow = false;
                rewardedShowOperation = async;
                log("rewarded ad show requested");
                rewardedAd.setAdEventListener(this);
                rewardedAd.show(getActivity());
            }else{
                async.resolve_error("not loaded");
            }
        }

        @Override
        public void onAdShown() {
            log("rewarded ad shown!");
            // Status events carry "kind:blockID" strings, for example "shown:" followed by the
            // block ID.
            dispatchStatusEventAsync("rewarded_ad_status", "shown:" + blockID);
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            log("rewarded ad failed to show: " + adError.toString());
            if(rewardedShowOperation != null) {
                rewardedShowOperation.resolve_success(rewardedResult);
                rewardedShowOperation = null;
            }
        }

        @Override
        public void onAdDismissed() {
            log("rewarded ad dismissed");
            if(rewardedShowOperation != null) {
                rewardedShowOperation.resolve_success(rewardedResult);
                rewardedShowOperation = null;
            }
        }

        @Override
        public void onAdClicked() {
            dispatchStatusEventAsync("rewarded_ad_status", "clicked:" + blockID);
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            // Null impression data is skipped, so no revenue is reported for that impression.
            if(impressionData != null) {
                reportImpression(impressionData);
            }
        }

        @Override
        public void onRewarded(Reward reward) {
            log("rewarded ad reward given");
            dispatchStatusEventAsync("rewarded_ad_status", "rewarded:" + blockID);
            rewardedResult = true;
        }
    }

    /**
     * Follows the same load and show pattern as RewardedUnit, with three differences: a failed
     * load keeps any previously loaded ad ready, the show result is true on dismissal and false on
     * a failed show, and impressions also send a status event.
     */
    class InterstitialUnit implements InterstitialAdEventListener {
        private InterstitialAdLoader adLoader;
        private AsyncOperation interstitialLoadOperation;
        private AsyncOperation interstitialShowOperation;
        private boolean isLoading = false;
        private boolean isReadyToShow = false;
        private InterstitialAd interstitialAd;
        private String blockID;

        public InterstitialUnit(String blockID) {
            this.blockID = blockID;
            adLoader = new InterstitialAdLoader(getActivity());
            adLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    log("interstitial ad loaded");
                    if(interstitialLoadOperation != null) {
                        interstitialLoadOperation.resolve_success(true);
                        interstitialLoadOperation = null;
                    }
                    isLoading = false;
                    discardInterstitialAd();
                    isReadyToShow = true;
                    // The qualified name is needed because the callback parameter shadows the
                    // field.
                    InterstitialUnit.this.interstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    // Unlike the rewarded unit, the current ad is not discarded here, so an
                    // earlier ad remains showable.
                    log("interstitial ad failed to load");
                    if(interstitialLoadOperation != null) {
                        interstitialLoadOperation.resolve_error(adRequestError.toString());
                        interstitialLoadOperation = null;
                    }
                }
            });
        }

        private void discardInterstitialAd() {
            if(interstitialAd != null) {
                interstitialAd.setAdEventListener(null);
                interstitialAd = null;
                isReadyToShow = false;
            }
        }

        public boolean isLoaded() {
            return isReadyToShow;
        }

        public void load(AsyncOperation async) {
            if(interstitialLoadOperation != null) {
                interstitialLoadOperation.resolve_error("overriden");
                interstitialLoadOperation = null;
                discardInterstitialAd();
            }
            interstitialLoadOperation = async;
            if(isLoading) {
                adLoader.cancelLoading();
                isLoading = false;
            }
            log("interstitial ad load requested");
            adLoader.loadAd(new AdRequestConfiguration.Builder(this.blockID).build());
            isLoading = true;
        }

        /**
         * Any earlier pending show is rejected first. The ready flag is cleared at show time, so
         * each loaded interstitial can be shown once.
         */
        public void show(AsyncOperation async) {
            if(interstitialShowOperation != null) {
                interstitialShowOperation.resolve_error("overriden");
                interstitialShowOperation = null;
            }
            if(isReadyToShow) {
                isReadyToShow = false;
                interstitialShowOperation = async;
                log("interstitial ad show requested");
                interstitialAd.setAdEventListener(this);
                interstitialAd.show(getActivity());
            }else{
                async.resolve_error("not loaded");
            }
        }

        @Override
        public void onAdShown() {
            log("interstitial ad shown");
            dispatchStatusEventAsync("inter_ad_status", "shown:" + blockID);
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            log("interstitial ad failed to show: " + adError.toString());
            if(interstitialShowOperation != null) {
                // The show operation resolves false rather than rejecting, so the caller sees a
                // completed show attempt that displayed nothing.
                interstitialShowOperation.resolve_success(false);
                interstitialShowOperation = null;
            }
        }

        @Override
        public void onAdDismissed() {
            log("interstitial ad dismissed");
            if(interstitialShowOperation != null) {
                interstitialShowOperation.resolve_success(true);
                interstitialShowOperation = null;
            }
        }

        @Override
        public void onAdClicked() {
            dispatchStatusEventAsync("inter_ad_status", "clicked:" + blockID);
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            if(impressionData != null) {
                reportImpression(impressionData);
            }
            // The impression status event is sent even when the impression data is null and no
            // revenue is reported.
            dispatchStatusEventAsync("inter_ad_status", "impression:" + blockID);
        }
    }
}
