/*
 * Works out the device's country code from ROM properties, then from the default Locale, and tests
 * it against China.
 */
package com.huawei.tracking;

import android.text.TextUtils;

import com.huawei.tracking.hianalytics.SystemPropertiesReader;

import java.util.Locale;

public class LocaleUtils {
    /**
     * The order matters: the region property wins, then the part after the last underscore of the
     * locale property (e.g. "zh_CN" gives "CN"), then Locale.getDefault(); the result is "" if all
     * of these are empty.
     */
    public static String getCountryCode() {
        final String ROM_REGION = "ro.product.locale.region";
        final String ROM_LOCALE = "ro.product.locale";
        String countryCode = SystemPropertiesReader.get(ROM_REGION, "");
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }

        String locale = SystemPropertiesReader.get(ROM_LOCALE, "");
        if (!TextUtils.isEmpty(locale)) {
            final int index = locale.lastIndexOf("_");
            // A locale value with no underscore is skipped rather than returned whole.
            if (index != -1) {
                return locale.substring(index + 1);
            }
        }

        countryCode = getLocaleCountry();
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "";
    }

    private static String getLocaleCountry() {
        String strCountry = "";
        Locale locale = Locale.getDefault();
        if (null != locale) {
            strCountry = locale.getCountry();
            strCountry = strCountry == null ? "" : strCountry;
        }
        return strCountry;
    }

   public static  boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(getCountryCode());
    }

}
