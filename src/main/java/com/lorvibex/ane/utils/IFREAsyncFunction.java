/*
 * Async body for ContextBase; whatever it throws resolves as error.
 */
package com.lorvibex.ane.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public interface IFREAsyncFunction {
	void run(AsyncOperation operation, FREContext ctx, FREObject[] args) throws Throwable;
}
