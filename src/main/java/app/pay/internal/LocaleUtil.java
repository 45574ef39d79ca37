/*
 * Finds the device's region code by checking three sources in order and returning the first
 * non-empty one: the region system property, then the part after the last dash of the locale
 * system property, then the default Locale's country.
 */
package app.pay.internal;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Utility class for locale information
 */
public abstract class LocaleUtil {
    
    /**
     * Get region code from system properties or locale
     * 
     * @return Region code string
     */
    public static String getRegionCode() {
        String regionCode = SystemProps.get("ro.product.locale.region", "");
        if (!TextUtils.isEmpty(regionCode)) {
            return regionCode;
        }
        String localeStr = SystemProps.get("ro.product.locale", "");
        if (!TextUtils.isEmpty(localeStr)) {
            // For example, "en-US" gives an index of 2 and returns "US". A value without a dash
            // falls through to the default Locale.
            int index = localeStr.lastIndexOf("-");
            if (index != -1) {
                return localeStr.substring(index + 1);
            }
        }
        Locale locale = Locale.getDefault();
        String countryCode = "";
        if (locale != null) {
            String country = locale.getCountry();
            if (country != null) {
                countryCode = country;
            }
        }
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        // An empty string is returned only when all three sources give nothing.
        return "";
    }
}
