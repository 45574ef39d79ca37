/*
 * Stand-in for the GRS SDK's GrsApi (no server is contacted): a service's address is read from the
 * route table in the Java system properties "grs.route.<serviceName>.<key>" = URL, which tests and
 * the start command set to the loopback stand-in servers. An unknown route gives null.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

public class GrsApi {
    public static int grsSdkInit(Context context, GrsBaseInfo info) {
        return 0;
    }

    public static CountryCodeBean getCountryCode(Context context, boolean enableNetwork) {
        String country = GrsApp.getInstance().getIssueCountryCode(context);
        return new CountryCodeBean(country, "UNKNOWN".equals(country) ? "UNKNOWN" : "LOCALE_INFO");
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        if (serviceName == null || key == null) {
            return null;
        }
        return System.getProperty("grs.route." + serviceName + "." + key);
    }
}
