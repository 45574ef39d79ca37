/*
 * Stores, reads and removes string entries in the "cag_conf" preferences file, opening a new
 * PLSharedPreferences on every call and applying edits asynchronously.
 */
package com.huawei.hms.framework.network.restclient.cag;

import android.content.Context;

import com.huawei.hms.framework.common.PLSharedPreferences;

public class SharePreferenceUtil {
    private static final String CONFIG_ATTRIBUTES = "cag_conf";

    static void set(Context context, String key, String value) {
        PLSharedPreferences plSharedPreferences = new PLSharedPreferences(context, CONFIG_ATTRIBUTES);
        plSharedPreferences.edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        PLSharedPreferences plSharedPreferences = new PLSharedPreferences(context, CONFIG_ATTRIBUTES);
        // A missing key returns the empty string, never null.
        return plSharedPreferences.getString(key, "");
    }

    static void remove(Context context, String key) {
        PLSharedPreferences plSharedPreferences = new PLSharedPreferences(context, CONFIG_ATTRIBUTES);
        plSharedPreferences.edit().remove(key).apply();
    }
}
