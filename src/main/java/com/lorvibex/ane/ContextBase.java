package com.lorvibex.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.utils.AsyncOperation;
import com.lorvibex.ane.utils.IFREAsyncFunction;
import com.lorvibex.ane.utils.IFREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every context: subclasses declare their functions in declareFunctions, or override
 * getFunctions. A function that throws is logged and returns null; an async function returns its
 * operation id and resolves the operation with whatever its body throws.
 */
public abstract class ContextBase extends FREContext {
	private final Map<String, FREFunction> functions = new HashMap<>();

	public abstract String getTag();

	@Override
	public Map<String, FREFunction> getFunctions() {
		if (functions.isEmpty()) {
			declareFunctions();
		}
		return functions;
	}

	public void declareFunctions() {
	}

	public void function(final String name, final IFREFunction function) {
		functions.put(name, new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					return function.run(context, args);
				} catch (Throwable e) {
					log("exception in " + name + ": " + Utils.ExceptionToString(e));
					return null;
				}
			}
		});
	}

	public void asyncFunction(final String name, final IFREAsyncFunction function) {
		functions.put(name, new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				AsyncOperation operation = new AsyncOperation(ContextBase.this);
				try {
					function.run(operation, context, args);
				} catch (Throwable e) {
					log("exception in " + name + ": " + Utils.ExceptionToString(e));
					operation.resolve_error(e);
				}
				return FREObject.newObject(operation.getId());
			}
		});
	}

	public void log(String message) {
		Log.d("LorvibexANE/" + getTag(), message);
	}
}
