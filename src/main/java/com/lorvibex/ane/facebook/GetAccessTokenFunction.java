/*
 * FRE function that wraps the extension's access token in an FREObject. Any exception is logged
 * with its stack trace, and the game then gets null.
 */
package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * Returns {"token":...} as a string.
 */
class GetAccessTokenFunction implements FREFunction {

	private FacebookExtension extension;

	public GetAccessTokenFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(extension.getAccessToken());
		} catch (Exception e) {
			extension.log("exception in getAccessToken: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}
