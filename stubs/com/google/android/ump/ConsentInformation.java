// Stand-in for Google's User Messaging Platform (consent), not served and not rebuilt: the consent state, kept in the
// app's SharedPreferences. Ads may be requested once the consent form was dismissed; from then on
// privacy options are required, so the user can revisit the choice.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentInformation {
	private final SharedPreferences prefs;

	ConsentInformation(Context context) {
		prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
	}

	public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	public boolean canRequestAds() {
		return prefs.getBoolean("obtained", false);
	}

	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		return canRequestAds() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		Log.d("UMP", "consent info update, test devices " + params.debugSettings.testDeviceHashedIds);
		new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
	}

	void obtained() {
		prefs.edit().putBoolean("obtained", true).commit();
	}
}
