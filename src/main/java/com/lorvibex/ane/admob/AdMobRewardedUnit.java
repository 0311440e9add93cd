/*
 * Loads and shows one rewarded ad for a single ad unit id and reports through the show operation
 * whether the user earned the reward. A load or show call that arrives while another is waiting
 * resolves the earlier caller with "overriden" and takes its place; a load during a running
 * request waits for that request instead of starting a new one. A successful load stores the ad
 * with a content callback attached and marks it ready; show consumes that readiness, so every
 * display needs a fresh load. Clicks, impressions and displays go to the extension as status
 * events with the unit id.
 */
package com.lorvibex.ane.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorvibex.ane.utils.AsyncOperation;

public class AdMobRewardedUnit {
    private String blockID;
    private RewardedAd rewardedAd;
    /**
     * Reset when a show starts and set only by the earned-reward listener; the show operation
     * resolves with it, so callers learn whether the reward was earned, not whether the ad
     * appeared.
     */
    private boolean rewardedResult;
    private AdMobExtension extension;
    private AsyncOperation rewardedLoadOperation, rewardedShowOperation;

    public AdMobRewardedUnit(AdMobExtension extension, String blockID) {
        this.blockID = blockID;
        this.extension = extension;
    }

    /**
     * True from the SDK request until one of the load callbacks runs; it keeps overlapping load
     * calls down to one request.
     */
    private boolean isLoading = false;

    private boolean isReadyToShow = false;

    /**
     * Detaches the callback before dropping the ad, so events from a replaced ad no longer reach
     * this unit.
     */
    private void discardRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
            isReadyToShow = false;
        }
    }

    public boolean isLoaded() {
        return isReadyToShow;
    }

    public void load(AsyncOperation operation) {
        // A waiting load caller is failed and any earlier loaded ad dropped; the new caller
        // receives the result of the request already running.
        if(rewardedLoadOperation != null) {
            rewardedLoadOperation.resolve_error("overriden");
            rewardedLoadOperation = null;
            discardRewardedAd();
        }
        rewardedLoadOperation = operation;

        if (isLoading)
            return;

        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(extension.getActivity(), blockID, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                isLoading = false;
                // Clears any ad kept from an earlier load, so a failed reload leaves isLoaded
                // false.
                discardRewardedAd();

                isReadyToShow = false;
                if(rewardedLoadOperation != null) {
                    rewardedLoadOperation.resolve_error(adError.toString());
                    rewardedLoadOperation = null;
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                isLoading = false;
                // An older ad still held is replaced here and loses its callback before the new ad
                // is stored.
                discardRewardedAd();

                AdMobRewardedUnit.this.rewardedAd = rewardedAd;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        extension.dispatchStatusEventAsync("rewarded_ad_status", "clicked:" + blockID);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal resolves as success with the reward flag, for example false
                        // when the user closed the ad before the reward listener ran.
                        if(rewardedShowOperation != null) {
                            rewardedShowOperation.resolve_success(rewardedResult);
                            rewardedShowOperation = null;
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show still resolves as success, with whatever rewardedResult
                        // holds, which is false unless the reward listener already ran.
                        if(rewardedShowOperation != null) {
                            rewardedShowOperation.resolve_success(rewardedResult);
                            rewardedShowOperation = null;
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        extension.dispatchStatusEventAsync("rewarded_ad_status", "impression:" + blockID);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        extension.dispatchStatusEventAsync("rewarded_ad_status", "shown:" + blockID);
                    }
                });

                // Marked ready only once the callback is in place, so a shown ad always reports
                // back to this unit.
                isReadyToShow = true;
                if(rewardedLoadOperation != null) {
                    rewardedLoadOperation.resolve_success(true);
                    rewardedLoadOperation = null;
                }
            }
        });
    }

    public void show(AsyncOperation operation) {
        // Only one show caller is kept; an earlier one still waiting is failed with "overriden".
        if(rewardedShowOperation != null) {
            rewardedShowOperation.resolve_error("overriden");
            rewardedShowOperation = null;
        }

        if (isReadyToShow) {
            rewardedResult = false;

            // Readiness is consumed before showing, so a repeat show gets "not loaded" until a new
            // load succeeds.
            isReadyToShow = false;
            rewardedShowOperation = operation;
            // The reward listener is given per show, so it only changes the result for this
            // display.
            rewardedAd.show(extension.getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewardedResult = true;
                }
            });
        } else {
            operation.resolve_error("not loaded");
        }
    }

    private void log(String message) {
        extension.log("Rewarded[" + blockID + "]: " + message);
    }
}
