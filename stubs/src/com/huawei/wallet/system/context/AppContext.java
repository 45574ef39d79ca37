/*
 * Stand-in for the wallet SDK's context holder (separate from com.huawei.hms.context.AppContext).
 */
package com.huawei.wallet.system.context;

import android.content.Context;

public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private volatile Context context;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void initContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public Context getApplicationContext() {
        return context;
    }
}
