// Stand-in for the VK SDK (sign-in and API; services that are not rebuilt and not served): the SHA-1 fingerprints
// of the package's signing certificates, as upper-case hex.
package com.vk.api.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtils {
	public static String[] getCertificateFingerprint(Context context, String packageName) throws Exception {
		Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		String[] fingerprints = new String[signatures.length];
		for (int i = 0; i < signatures.length; i++) {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())) {
				hex.append(String.format("%02X", b));
			}
			fingerprints[i] = hex.toString();
		}
		return fingerprints;
	}
}
