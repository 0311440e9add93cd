package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * args[0] is the app id. The "init" event follows once the SDK has initialized.
 */
class InitFunction implements FREFunction {

	private FacebookExtension extension;

	public InitFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			extension.initialize(args[0].getAsString());
		} catch (Exception e) {
			extension.log("exception in initialize: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}
