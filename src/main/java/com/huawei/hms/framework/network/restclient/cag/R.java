package com.huawei.hms.framework.network.restclient.cag;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f070000;

        public static final int networkkit_httpdns_domain = 0x7f0704f8;

        private string() {
        }
    }
}
