/*
 * The account module's GRS look-up; hands on to GrsUrlFetcher.
 */
package com.huawei.hwid.grs.util;

import android.content.Context;

import com.huawei.tracking.GrsUrlFetcher;

public final class GrsUtils {
    private GrsUtils() {
    }

    public static String getGrsUrl(Context context, String countryCode, String service, String key) {
        return new GrsUrlFetcher().getGrsUrl(context, countryCode, service, key);
    }
}
