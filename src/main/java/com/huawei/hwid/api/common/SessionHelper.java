// Keeps the name of the current account in the app's preferences.
package com.huawei.hwid.api.common;

import android.content.Context;

public final class SessionHelper {
    private static final String PREFS = "HwAccountSession";

    private SessionHelper() {
    }

    public static void saveAccountName(Context context, String accountName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("accountName", accountName).apply();
    }
}
