package com.huawei.hms.framework.network.restclient.dnkeeper;

public final class R {
    private R() {}

    public static final class string {

        public static final int app_name = 2131165184;

        public static final int networkkit_dnkeeper_domain = 2131166455;

        public static final int networkkit_httpdns_domain = 2131166456;

        private string() {}
    }
}
