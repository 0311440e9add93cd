package com.lorvibex.ane.utils;

import com.lorvibex.ane.ContextBase;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pending answer to an async function. It resolves once, by one "async" status event whose
 * level is {"id":N,"success":true,"result":value} or {"id":N,"success":false,"error":"text"};
 * later resolves are ignored.
 */
public class AsyncOperation {
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private static final HashMap<String, AsyncOperation> persistent = new HashMap<>();

	private final ContextBase context;
	private final int id = nextId.getAndIncrement();
	private boolean resolved;

	public AsyncOperation(ContextBase context) {
		this.context = context;
	}

	public int getId() {
		return id;
	}

	/** Keeps the operation under a fresh id, so an activity can find it again. */
	public String makePersistentID() {
		String key = UUID.randomUUID().toString();
		synchronized (persistent) {
			persistent.put(key, this);
		}
		return key;
	}

	public static AsyncOperation FromPersistentID(String key) {
		synchronized (persistent) {
			return persistent.get(key);
		}
	}

	public void resolve_success(Object result) {
		resolve(true, "result", result);
	}

	public void resolve_error(String error) {
		resolve(false, "error", error);
	}

	public void resolve_error(Throwable error) {
		resolve_error(error.getMessage() != null ? error.getMessage() : error.toString());
	}

	private void resolve(boolean success, String key, Object value) {
		synchronized (this) {
			if (resolved) {
				return;
			}
			resolved = true;
		}
		JSONObject level = new JSONObject();
		try {
			level.put("id", id);
			level.put("success", success);
			level.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			context.log("cannot write the answer of " + id + ": " + e);
		}
		context.dispatchStatusEventAsync("async", level.toString());
	}
}
