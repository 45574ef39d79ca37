/*
 * Stand-in for the GRS SDK's GrsApp: the device's issue country, taken from the default locale
 * ("UNKNOWN" when the locale names none).
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

import java.util.Locale;

public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    public String getIssueCountryCode(Context context) {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() ? "UNKNOWN" : country.toUpperCase(Locale.ROOT);
    }
}
