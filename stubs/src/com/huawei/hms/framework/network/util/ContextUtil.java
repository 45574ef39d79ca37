// Stand-in for the network kit's ContextUtil: the application context the HTTP client was set up with.
package com.huawei.hms.framework.network.util;

import android.content.Context;

public final class ContextUtil {
    private static volatile Context context;

    private ContextUtil() {}

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
