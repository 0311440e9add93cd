// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt): Graph request methods.
package com.facebook;

public enum HttpMethod { GET, POST }
