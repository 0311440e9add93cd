/*
 * FRE function that wraps the extension's profile string in an FREObject. Any exception is logged
 * with its stack trace, and the game then gets null.
 */
package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * Returns {"profile":...} as a string.
 */
class GetMyProfileFunction implements FREFunction {

	private FacebookExtension extension;

	public GetMyProfileFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(extension.getMyProfile());
		} catch (Exception e) {
			extension.log("exception in getMyProfile: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}
