// Stand-in for the Adobe AIR runtime (not served by any registry). The host gives a context its
// Activity; each status event goes to android.util.Log under the tag "FRE" as "<code> <level>".
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The host's part: AIR hands the context the Activity it runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		Log.i("FRE", code + " " + level);
	}
}
