// Stand-in for the OK (Odnoklassniki) SDK, sign-in and API services that are not rebuilt: how a request is sent.
package ru.ok.android.sdk;

import java.util.EnumSet;

public enum OkRequestMode {
	SIGNED;

	public static EnumSet<OkRequestMode> getDEFAULT() {
		return EnumSet.of(SIGNED);
	}
}
