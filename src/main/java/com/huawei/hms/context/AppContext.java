/*
 * Holds one process-wide Context in a static field, and getCoreBaseContext returns null until
 * setBaseContext has run.
 */
package com.huawei.hms.context;

import android.content.Context;

public class AppContext {
    private static Context baseContext;

    public static void setBaseContext(Context context) {
        baseContext = context;
    }

    public static Context getCoreBaseContext() {
        return baseContext;
    }
}
