package com.dralatec.play;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int alert_dialog_cancel = 0x7f0f0020;
        public static final int alert_dialog_ok = 0x7f0f0021;
        public static final int app_name = 0x7f0f0027;
        public static final int billing_not_supported_message = 0x7f0f0029;
        public static final int billing_not_supported_title = 0x7f0f002a;
        public static final int cannot_connect_message = 0x7f0f002c;
        public static final int cannot_connect_title = 0x7f0f002d;
        public static final int help_url = 0x7f0f0050;
        public static final int learn_more = 0x7f0f0051;
        public static final int subscriptions_not_supported_message = 0x7f0f006d;
        public static final int subscriptions_not_supported_title = 0x7f0f006e;
    }
}
