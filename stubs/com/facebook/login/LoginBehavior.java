// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt): how the login is shown.
package com.facebook.login;

public enum LoginBehavior { NATIVE_WITH_FALLBACK }
