// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt): the outcome of a login.
package com.facebook;

public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
