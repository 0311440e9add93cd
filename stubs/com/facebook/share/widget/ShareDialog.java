// Stand-in for the Facebook SDK (sign-in, Graph API, app events; services that are not rebuilt): the share dialog's modes.
package com.facebook.share.widget;

public class ShareDialog {
	public enum Mode { AUTOMATIC }
}
