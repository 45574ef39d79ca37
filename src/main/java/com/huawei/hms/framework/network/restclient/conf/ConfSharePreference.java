/*
 * Wraps a PLSharedPreferences file and builds every key as "<first>_<second>", the layout
 * ConfManager's metadata uses (for example "config_domain" or "<configId>_lastModified"). get
 * supplies "" as the default for missing keys. edit and getAll work on raw keys, with no prefix
 * added.
 */
package com.huawei.hms.framework.network.restclient.conf;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.framework.common.PLSharedPreferences;

import java.util.Map;

/**
 * Conf share preference
 *
 */
public class ConfSharePreference {
    private static final String TAG = "ConfSharePreference";

    /**
     * Config attributes
     */
    public static final String CONFIG_ATTRIBUTES = "networkkit_config_conf";

    private PLSharedPreferences sp;

    /**
     * Constructor
     *
     * @param context context
     * @param name sharepreference name
     */
    public ConfSharePreference(Context context, String name) {
        sp = new PLSharedPreferences(context, name);
    }

    /**
     * Written with apply, so the disk write happens in the background.
     */
    public void set(String first, String second, String value) {
        sp.edit().putString(first + "_" + second, value).apply();
    }

    /**
     * Passes "" as the default, so callers compare with equals or isEmpty rather than testing for
     * null.
     */
    public String get(String first, String second) {
        return sp.getString(first + "_" + second, "");
    }

    public void remove(String first, String second) {
        sp.edit().remove(first + "_" + second).apply();
    }

    /**
     * Keys written through this editor need the "<first>_<second>" form themselves to be found by
     * get.
     */
    public SharedPreferences.Editor edit() {
        return sp.edit();
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }
}
