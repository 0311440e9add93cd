/*
 * Exposes AdMob ads and Google consent handling to the host runtime as named functions registered
 * in declareFunctions; some return a value at once and others resolve an AsyncOperation later. The
 * "initialize" function gathers consent through a lazily created GoogleConsentManager, then starts
 * the Mobile Ads SDK once the manager reports that ads can be requested. Every other function
 * checks the initialized flag and either fails with "not initialized" or returns false until that
 * has happened. Ad units are created on first use for each unit id string and cached in two
 * tables, so later load, show and is-loaded calls for the same id reach the same object and its
 * stored ad.
 */
package com.lorvibex.ane.admob;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.debug.DebugExtension;
import com.lorvibex.ane.utils.AsyncOperation;
import com.lorvibex.ane.utils.IFREAsyncFunction;
import com.lorvibex.ane.utils.IFREFunction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AdMobExtension extends ContextBase {

    /**
     * Keyed by the unit id passed as the first argument of the rewarded functions; filled only by
     * getRewardedUnit and never emptied here, so a unit and its loaded ad last as long as this
     * extension.
     */
    private final Hashtable<String, AdMobRewardedUnit> rewardedUnits = new Hashtable<>();
    private final Hashtable<String, AdMobInterstitialUnit> interstitialUnits = new Hashtable<>();

    private GoogleConsentManager consentManager;

    /**
     * Set by GetInstance on its first call; code that reads the public field directly sees null
     * until then.
     */
    public static AdMobExtension Instance;

    /**
     * Volatile so the write in the SDK completion callback is seen by later reads from the
     * registered functions without extra locking.
     */
    private volatile boolean initialized;
    /**
     * Each "initialize" call made before SDK initialization completes waits here. They are all
     * resolved when it completes, and the list is cleared.
     */
    private final List<AsyncOperation> initOperations = new ArrayList<>();
    /**
     * Lets the SDK start at most once, even though one "initialize" call can reach
     * initializeMobileAdsSdk twice (from the consent callback and right after gatherConsent) and
     * callers may repeat "initialize" before completion; it is never reset.
     */
    private boolean initializing = false;

    /**
     * Created on first use with the activity current at that moment; later calls reuse the same
     * manager.
     */
    private GoogleConsentManager getConsentManager() {
        if (consentManager == null) {
            consentManager = new GoogleConsentManager(getActivity());
        }
        return consentManager;
    }

    public static AdMobExtension GetInstance() {
        if (Instance == null) {
            Instance = new AdMobExtension();
        }
        return Instance;
    }

    /**
     * Nothing is released here: the cached units, the consent manager and any queued
     * initOperations stay as they are.
     */
    @Override
    public void dispose() {

    }

    /**
     * Test device ids go into the request configuration before initialize is called. The
     * initialize call itself runs on a new thread so it does not block the caller. initOperations
     * are resolved before initialized becomes true.
     */
    private void initializeMobileAdsSdk() {
        // A later caller returns here with its operation already queued, so the initialization
        // already running resolves it too.
        if (initializing) {
            return;
        }
        initializing = true;
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(DebugExtension.GetInstance().getTestDeviceHashes()).build());
        new Thread(() -> {
            // The application object, not the activity, is passed as the context for
            // initialization.
            MobileAds.initialize(getActivity().getApplication(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    for (AsyncOperation operation : initOperations) {
                        operation.resolve_success(true);
                    }
                    initOperations.clear();
                    initialized = true;
                }
            });
        }).start();
    }

    @Override
    public void declareFunctions() {
        asyncFunction("initialize", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
                // Once the SDK is ready, later calls resolve at once and skip consent gathering
                // entirely.
                if (initialized) {
                    operation.resolve_success(true);
                    return;
                }
                // Queued before consent is gathered, so the operation is resolved only by the SDK
                // completion callback; if ads cannot be requested yet, it stays queued until some
                // call starts the SDK.
                initOperations.add(operation);
                GoogleConsentManager manager = getConsentManager();
                manager.setTestDeviceHashes(DebugExtension.GetInstance().getTestDeviceHashes());
                // Consent errors are only logged; the SDK still starts whenever the consent
                // information allows ad requests.
                manager.gatherConsent(getActivity(), (FormError consentError) -> {
                    if (consentError != null) {
                        log(String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }
                    if (manager.canRequestAds()) {
                        initializeMobileAdsSdk();
                    }
                });
                // Also checked right away, so a user whose stored consent already allows ads does
                // not wait for the consent update and form; the initializing flag keeps the second
                // check in the callback from starting the SDK again.
                if (manager.canRequestAds()) {
                    initializeMobileAdsSdk();
                }
            }
        });

        asyncFunction("rewarded_load", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    operation.resolve_error("not initialized");
                    return;
                }
                // args[0] is the ad unit id; the unit resolves the operation when loading ends or
                // when a newer load replaces it.
                getRewardedUnit(args[0].getAsString()).load(operation);
            }
        });
        // Returns false rather than an error before initialization, so callers may poll it at any
        // time.
        function("rewarded_is_loaded", new IFREFunction() {
            @Override
            public FREObject run(FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    return FREObject.newObject(false);
                }
                return FREObject.newObject(getRewardedUnit(args[0].getAsString()).isLoaded());
            }
        });
        asyncFunction("rewarded_show", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    operation.resolve_error("not initialized");
                    return;
                }
                getRewardedUnit(args[0].getAsString()).show(operation);
            }
        });

        asyncFunction("interstitial_load", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    operation.resolve_error("not initialized");
                    return;
                }
                getInterstitialUnit(args[0].getAsString()).load(operation);
            }
        });
        function("interstitial_is_loaded", new IFREFunction() {
            @Override
            public FREObject run(FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    return FREObject.newObject(false);
                }
                return FREObject.newObject(getInterstitialUnit(args[0].getAsString()).isLoaded());
            }
        });
        // Reports false before initialization even if the consent status would need privacy
        // options.
        function("is_privacy_options_required", new IFREFunction() {
            @Override
            public FREObject run(FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    return FREObject.newObject(false);
                }
                return FREObject.newObject(getConsentManager().isPrivacyOptionsRequired());
            }
        });
        asyncFunction("show_privacy_options", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    operation.resolve_error("not initialized");
                    return;
                }
                // Form errors are logged and the operation still resolves with true, so the result
                // only tells the caller that the form flow ended.
                getConsentManager().showPrivacyOptionsForm(getActivity(), (FormError formError) -> {
                    if (formError != null) {
                        log(String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    }
                    operation.resolve_success(true);
                });
            }
        });
        asyncFunction("interstitial_show", new IFREAsyncFunction() {
            @Override
            public void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable {
                if (!initialized) {
                    operation.resolve_error("not initialized");
                    return;
                }
                getInterstitialUnit(args[0].getAsString()).show(operation);
            }
        });
    }

    @Override
    public String getTag() {
        return "admob";
    }

    /**
     * Looks up by the exact id string, so ids that differ in any character get separate units,
     * each with its own loaded ad.
     */
    private AdMobRewardedUnit getRewardedUnit(String id) {
        if (!rewardedUnits.containsKey(id)) {
            AdMobRewardedUnit unit = new AdMobRewardedUnit(this, id);
            rewardedUnits.put(id, unit);
            return unit;
        } else {
            return rewardedUnits.get(id);
        }
    }

    /**
     * Same lookup-or-create rule as getRewardedUnit, over the interstitial table.
     */
    private AdMobInterstitialUnit getInterstitialUnit(String id) {
        if (!interstitialUnits.containsKey(id)) {
            AdMobInterstitialUnit unit = new AdMobInterstitialUnit(this, id);
            interstitialUnits.put(id, unit);
            return unit;
        } else {
            return interstitialUnits.get(id);
        }
    }

}
