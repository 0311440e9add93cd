// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): the outcome of a
// login.
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
	void onLogin(VKAccessToken token);

	void onLoginFailed(int errorCode);
}
