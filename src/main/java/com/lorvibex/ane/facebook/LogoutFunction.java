/*
 * FRE function that calls the extension's logout and always returns null. An exception from logout
 * is logged instead of reaching the game.
 */
package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * Signs the user out; the stored token is cleared.
 */
class LogoutFunction implements FREFunction {

	private FacebookExtension extension;

	public LogoutFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			extension.logout();
		} catch (Exception e) {
			extension.log("exception in logout: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}
