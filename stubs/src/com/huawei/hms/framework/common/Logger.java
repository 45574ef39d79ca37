// Stand-in for the network kit's common Logger: formats and hands messages to android.util.Log.
package com.huawei.hms.framework.common;

import android.util.Log;

public final class Logger {
    private Logger() {}

    private static String fmt(String fmt, Object... args) {
        try {
            return String.format(java.util.Locale.ENGLISH, fmt, args);
        } catch (java.util.IllegalFormatException e) {
            return fmt;
        }
    }

    public static void v(String tag, Object msg) { Log.v(tag, String.valueOf(msg)); }

    public static void d(String tag, Object msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String tag, Object msg) { Log.i(tag, String.valueOf(msg)); }

    public static void w(String tag, Object msg) { Log.w(tag, String.valueOf(msg)); }

    public static void e(String tag, Object msg) { Log.e(tag, String.valueOf(msg)); }

    public static void v(String tag, String fmt, Object... args) { Log.v(tag, fmt(fmt, args)); }

    public static void d(String tag, String fmt, Object... args) { Log.d(tag, fmt(fmt, args)); }

    public static void i(String tag, String fmt, Object... args) { Log.i(tag, fmt(fmt, args)); }

    public static void w(String tag, String fmt, Object... args) { Log.w(tag, fmt(fmt, args)); }

    public static void e(String tag, String fmt, Object... args) { Log.e(tag, fmt(fmt, args)); }

    public static void w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }

    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
