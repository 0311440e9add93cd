/*
 * Sync body for ContextBase, which logs throws and returns null.
 */
package com.lorvibex.ane.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public interface IFREFunction {
	FREObject run(FREContext ctx, FREObject[] args) throws Throwable;
}
