// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): access rights.
package com.vk.api.sdk.auth;

public enum VKScope { FRIENDS, WALL }
