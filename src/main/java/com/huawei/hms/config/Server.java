/*
 * Resolves the open gateway server root URL through a synchronous GRS lookup for the CN region.
 */
package com.huawei.hms.config;

import com.huawei.hms.grs.GRS;

public class Server {
    public static final String HMS_APPID = "HMS_APP_ID_PLACEHOLDER";

    /**
     * Return server url
     *
     * @return String
     */
    public static String getOpenGatewayServerUrl() {
        return GRS.GRSApi.syncQueryGRS("CN", "com.huawei.hms.opengateway", "ROOT");
    }
}
