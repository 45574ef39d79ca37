/*
 * Exposes the fixed version string of this configuration client.
 */
package com.huawei.hms.framework.network.restclient.conf;

public class Version {
    private static final String VERSION = "4.0.20.301";

    public static String getVersion() {
        return VERSION;
    }
}
