// Stand-in for the OK (Odnoklassniki) SDK, sign-in and API services that are not rebuilt: which login screens may be used.
package ru.ok.android.sdk.util;

public enum OkAuthType { ANY }
