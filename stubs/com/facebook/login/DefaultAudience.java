// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt): who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience { FRIENDS }
