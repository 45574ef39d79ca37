/*
 * Helpers for the inner service clients: a quiet unbind, and the marker extra on intents that the
 * SDK side hands out.
 */
package com.huawei.hms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.hms.support.log.HMSLog;

public final class InnerUtil {
    private static final String EXTRA_FROM_HMS_SDK = "intent.extra.hms.FROM_HMS_SDK";

    private InnerUtil() {
    }

    public static void unBindServiceCatchException(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (Exception e) {
            HMSLog.e("InnerUtil", "unbindService catch Exception " + e.getMessage());
        }
    }

    public static void setFromHMSSdk(Intent intent) {
        if (intent != null) {
            intent.putExtra(EXTRA_FROM_HMS_SDK, true);
        }
    }
}
