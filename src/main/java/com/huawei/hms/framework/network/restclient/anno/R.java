package com.huawei.hms.framework.network.restclient.anno;

/**
 * Resource proxy class
 */
public final class R {
    private R() {
    }

    /**
     * Resource file proxy class
     */
    public static final class string {
        public final static int app_name = 0x7f070000;
        public static final int networkkit_httpdns_domain = 0x7f0704f8;

        private string() {
        }
    }
}
