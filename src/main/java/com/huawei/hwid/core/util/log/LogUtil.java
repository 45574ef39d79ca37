// The account module's log helper: hands each line to android.util.Log.
package com.huawei.hwid.core.util.log;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    // isPublic: the message may go to the public log; either way it is written here.
    public static void info(String tag, String msg, boolean isPublic) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, boolean isPublic) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, boolean isPublic) {
        Log.e(tag, String.valueOf(msg));
    }
}
