/*
 * Holder of the account module's application context, seeded by BiReporter and read by
 * ReportManager and HiAnalyticsTracker (a class apart from internal.ContextHolder).
 */
package com.huawei.hwid;

import android.content.Context;

public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();

    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    public Context getContext() {
        return context;
    }
}
