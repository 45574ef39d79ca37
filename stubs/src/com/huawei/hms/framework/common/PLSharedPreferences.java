// Stand-in for the network kit's common PLSharedPreferences: a private SharedPreferences file.
package com.huawei.hms.framework.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PLSharedPreferences {
    private final SharedPreferences sp;

    public PLSharedPreferences(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor edit() {
        return sp.edit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }
}
