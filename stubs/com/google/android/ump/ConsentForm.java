// Stand-in for Google's User Messaging Platform (consent), not served and not rebuilt: the consent form.
package com.google.android.ump;

public interface ConsentForm {
	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
