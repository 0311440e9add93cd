package com.lorvibex.ane.facebook;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * args[0] is a comma-separated permission list. The login runs in FacebookLoginActivity, which
 * reports the outcome as a status event, so the call returns null at once.
 */
class LoginFunction implements FREFunction {

	private FacebookExtension extension;

	public LoginFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Intent intent = new Intent(context.getActivity().getApplicationContext(), FacebookLoginActivity.class);
			intent.putExtra(FacebookLoginActivity.extraPrefix + ".permissions", args[0].getAsString().split(","));
			context.getActivity().startActivity(intent);
		} catch (Exception e) {
			extension.log("exception in login: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}
