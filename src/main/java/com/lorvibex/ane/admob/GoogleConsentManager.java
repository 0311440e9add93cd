/*
 * Wraps the User Messaging Platform consent information for one context: it requests a consent
 * status update, shows the consent form when the platform requires one, and reports the end of
 * that flow through one listener call. Test device hashes must be set before gatherConsent for
 * them to reach the debug settings. canRequestAds and isPrivacyOptionsRequired query the consent
 * information directly without starting an update.
 */
package com.lorvibex.ane.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;

public class GoogleConsentManager {
    // A singleton instance of the ConsentInformation class.
    private final ConsentInformation consentInformation;
    /**
     * Held by reference as given; null means no test devices are added.
     */
    private ArrayList<String> testDeviceHashes;

    public GoogleConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public void setTestDeviceHashes(ArrayList<String> hashes) {
        this.testDeviceHashes = hashes;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Any status other than REQUIRED, including one not yet determined, gives false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    // An interface to handle callbacks that occur once the
    // consent-management process has completed. If consent gathering fails,
    // the callback returns a non-null formError that describes the error.
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError consentError);
    }

    public void gatherConsent(
            Activity context, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // Debug geography is fixed to the EEA here; the hashed ids added below name the test
        // devices these debug settings are for.
        ConsentDebugSettings.Builder builder = new ConsentDebugSettings.Builder(context).setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        if (testDeviceHashes != null) {
            for (int i = 0; i < testDeviceHashes.size(); i++) {
                builder.addTestDeviceHashedId(testDeviceHashes.get(i));
            }
        }
        ConsentDebugSettings debugSettings = builder.build();
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setConsentDebugSettings(debugSettings)
                        .build();
        // The listener is reached by one of two paths: after the form step with its error, or on
        // failure of the update with the request error.
        consentInformation.requestConsentInfoUpdate(
                context,
                params,
                () -> {
                    // The form is loaded and shown only when the updated consent status requires
                    // it.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            context,
                            (FormError loadAndShowError) -> {
                                onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                            }
                    );
                },
                (FormError requestConsentError) -> {
                    // Consent gathering failed.
                    onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
                });
    }

    /**
     * Passes the caller's dismissal listener straight through, so it receives any form error
     * unchanged.
     */
    public void showPrivacyOptionsForm(Activity context, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(context, listener);
    }
}
