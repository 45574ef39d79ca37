/*
 * Static logging facade of the core app over one LogAdaptor; logcat is attached from the start so
 * that records show before init, which also sets the level and the feedback file's module.
 */
package com.huawei.hms.support.log;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.support.log.nodeimpl.LogCatNode;

public final class HMSLog {

    private static final LogAdaptor LOG_ADAPTOR = new LogAdaptor(7);

    static {
        LOG_ADAPTOR.setNext(LogCatNode.getLogNode());
    }

    private HMSLog() {
    }

    public static void init(Context context, int level, String module) {
        LOG_ADAPTOR.setNext(LogCatNode.getLogNode());
        LOG_ADAPTOR.init(context, level, module);
    }

    public static boolean isDebugEnable() {
        return LOG_ADAPTOR.isLoggable(Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        LOG_ADAPTOR.println(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable th) {
        LOG_ADAPTOR.println(Log.DEBUG, tag, msg, th);
    }

    public static void i(String tag, String msg) {
        LOG_ADAPTOR.println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        LOG_ADAPTOR.println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        LOG_ADAPTOR.println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        LOG_ADAPTOR.println(Log.ERROR, tag, msg, th);
    }
}
