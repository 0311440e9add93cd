package ru.ok.android.sdk;

/**
 * Helper class to access resources.
 */
public final class R {

    private R() {
    }

    public static final class id {
        public static int web_view = 2131296906;
        private id() {
            // empty
        }
    }

    public static final class layout {
        public static int oksdk_webview_activity = 2131493022;

        private layout() {
            // empty
        }
    }

    public static final class string {
        public static int cancel = 2131755069;
        public static int retry = 2131755331;

        public static int api_method_cant_be_empty = 2131755054;

        // errors
        public static int error_connect = 2131755127;

        public static int error_host_lookup = 2131755129;
        public static int error_timeout = 2131755136;

        public static int error_unknown = 2131755137;
        public static int error_failed_ssl_handshake = 2131755128;
        public static int error_ssl_untrusted = 2131755135;
        public static int error_ssl_expired = 2131755132;
        public static int error_ssl_not_yet_valid = 2131755134;
        public static int error_ssl_date_invalid = 2131755131;
        public static int error_ssl_id_mismatch = 2131755133;

        // auth
        public static int no_application_data = 2131755276;
        public static int no_valid_token = 2131755278;

        // canceled
        public static int authorization_canceled = 2131755061;
        public static int invite_canceled = 2131755166;
        public static int posting_canceled = 2131755328;
        public static int suggest_canceled = 2131755344;

        public static int no_ok_application_installed = 2131755277;

        private string() {
            // empty
        }
    }
}
