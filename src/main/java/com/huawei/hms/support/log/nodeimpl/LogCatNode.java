/*
 * Log node that writes each record to logcat.
 */
package com.huawei.hms.support.log.nodeimpl;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.support.log.LogNode;

/**
 * Stateless singleton that HMSLog attaches first, so records reach logcat before any init.
 */
public class LogCatNode extends LogNode {

    private static final LogCatNode INSTANCE = new LogCatNode();

    public static LogNode getLogNode() {
        return INSTANCE;
    }

    /**
     * Ignores the context and name because logcat needs no setup.
     */
    @Override
    public LogNode init(Context context, String name) {
        return this;
    }

    /**
     * Passes the formatted text with the record's priority and tag straight to Log.println;
     * threadinfo is not used.
     */
    @Override
    public void println(String log, int level, String tag, String threadinfo) {
        Log.println(level, tag, log);
    }
}
