/*
 * Loads and shows one interstitial ad for a single ad unit id, turning SDK callbacks into
 * resolutions of the AsyncOperation held for the current load and the current show. At most one
 * load caller and one show caller wait at a time: a new one replaces the old, which is resolved
 * with the error "overriden". isReadyToShow is set when an ad finishes loading and cleared when
 * show starts it, so each loaded ad is shown once and must be loaded again before the next show.
 * Clicks, impressions and displays are sent to the extension as status events that carry the unit
 * id.
 */
package com.lorvibex.ane.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorvibex.ane.utils.AsyncOperation;

public class AdMobInterstitialUnit {
    private String blockID;
    private InterstitialAd interstitialAd;
    /**
     * Reset to false when a show starts and set by the impression callback; the show operation
     * resolves with it, so true means an impression was recorded.
     */
    private boolean interstitialShown;
    private AdMobExtension extension;
    /**
     * Each holds at most one waiting caller; null means no caller waits for that step.
     */
    private AsyncOperation interstitialLoadOperation, interstitialShowOperation;

    public AdMobInterstitialUnit(AdMobExtension extension, String blockID) {
        this.blockID = blockID;
        this.extension = extension;
    }

    /**
     * True from the SDK load request until either load callback runs; while true, new load calls
     * only replace the waiting operation.
     */
    private boolean isLoading = false;

    private boolean isReadyToShow = false;

    /**
     * Detaching the callback first keeps a dropped ad's later events from resolving this unit's
     * show operation or sending status events.
     */
    private void discardInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
            isReadyToShow = false;
        }
    }

    public boolean isLoaded() {
        return isReadyToShow;
    }

    public void load(AsyncOperation operation) {
        // Replacing a waiting caller fails it and drops any ad loaded earlier; the new caller then
        // waits for the request already in flight.
        if(interstitialLoadOperation != null) {
            interstitialLoadOperation.resolve_error("overriden");
            interstitialLoadOperation = null;
            discardInterstitialAd();
        }
        interstitialLoadOperation = operation;

        // A request is already running, so its result goes to the operation just stored instead of
        // a second request being started.
        if (isLoading)
            return;

        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(extension.getActivity(), blockID, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                isLoading = false;
                // Failure also drops any earlier loaded ad, so isLoaded reports false after a
                // failed reload.
                discardInterstitialAd();

                isReadyToShow = false;
                if(interstitialLoadOperation != null) {
                    interstitialLoadOperation.resolve_error(adError.toString());
                    interstitialLoadOperation = null;
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                isLoading = false;
                // Any ad from an earlier load is replaced, with its callback detached, before the
                // new one is stored.
                discardInterstitialAd();

                AdMobInterstitialUnit.this.interstitialAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        extension.dispatchStatusEventAsync("interstitial_ad_status", "clicked:" + blockID);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal and failure to show both resolve as success with the
                        // impression flag, so a failed show resolves with false unless an
                        // impression was already recorded.
                        if(interstitialShowOperation != null) {
                            interstitialShowOperation.resolve_success(interstitialShown);
                            interstitialShowOperation = null;
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if(interstitialShowOperation != null) {
                            interstitialShowOperation.resolve_success(interstitialShown);
                            interstitialShowOperation = null;
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        interstitialShown = true;
                        extension.dispatchStatusEventAsync("interstitial_ad_status", "impression:" + blockID);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        extension.dispatchStatusEventAsync("interstitial_ad_status", "shown:" + blockID);
                    }
                });

                // Set only after the content callback is attached, so show never displays an ad
                // without it.
                isReadyToShow = true;
                if(interstitialLoadOperation != null) {
                    interstitialLoadOperation.resolve_success(true);
                    interstitialLoadOperation = null;
                }
            }
        });
    }

    public void show(AsyncOperation operation) {
        if(interstitialShowOperation != null) {
            interstitialShowOperation.resolve_error("overriden");
            interstitialShowOperation = null;
        }

        // Clearing isReadyToShow before showing stops the same ad from being shown twice: a second
        // show while the first is open fails the first caller with "overriden" and the second with
        // "not loaded".
        if (isReadyToShow) {
            interstitialShown = false;

            isReadyToShow = false;
            interstitialShowOperation = operation;

            interstitialAd.show(extension.getActivity());
        } else {
            operation.resolve_error("not loaded");
        }
    }

    private void log(String message) {
        extension.log("Interstitial[" + blockID + "]: " + message);
    }
}
