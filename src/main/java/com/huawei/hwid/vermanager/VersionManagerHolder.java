/*
 * Holds one eagerly created instance, returned for whatever Context is passed.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;

public class VersionManagerHolder {
    private static final VersionManagerHolder INSTANCE = new VersionManagerHolder();

    public static VersionManagerHolder getInstance(Context context) {
        return INSTANCE;
    }
}
