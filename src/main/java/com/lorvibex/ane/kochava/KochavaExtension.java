/*
 * Registers an extension context under the tag "kochava" whose one function, "initialize", does no
 * setup of its own: it dispatches an asynchronous status event with "init" and "ok" through the
 * base class and logs any throwable instead of passing it on.
 */
package com.lorvibex.ane.kochava;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

public class KochavaExtension extends ContextBase {
	@Override
	public String getTag(){
		return "kochava";
	}
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> map = new HashMap<>();
		map.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					dispatchStatusEventAsync("init", "ok");
				} catch (Throwable ex) {
					log("exception in initialize: " + Utils.ExceptionToString(ex));
				}
				return null;
			}
		});
		return map;
	}
	
	@Override
	public void dispose() {}
}
