/*
 * Logging facade for kits that forwards level-specific calls to one LogAdaptor, whose node list
 * holds the feedback node and, after init, the logcat node.
 */
package com.huawei.hms.support.log;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.support.log.nodeimpl.LogCatNode;

// KitLog is designed for HMS kits
public class KitLog {

    private LogAdaptor logAdaptor;

    public KitLog() {
        // One more than LogAdaptor's default of 7, which accounts for the extra KitLog frame
        // between the caller and LogAdaptor when the source line is read from the stack.
        this(8);
    }

    public KitLog(int offset) {
        logAdaptor = new LogAdaptor(offset);
    }

    /**
     * The logcat node is added before adaptor init, so it is initialized together with the
     * feedback node.
     */
    public void init(Context context, int level, String module) {
        logAdaptor.setNext(LogCatNode.getLogNode());
        logAdaptor.init(context, level, module);
    }

    public void d(String tag, String msg) {
        logAdaptor.println(Log.DEBUG, tag, msg);
    }

    public void d(String tag, String msg, Throwable th) {
        logAdaptor.println(Log.DEBUG, tag, msg, th);
    }

    public void i(String tag, String msg) {
        logAdaptor.println(Log.INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        logAdaptor.println(Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        logAdaptor.println(Log.ERROR, tag, msg);

    }

    public void e(String tag, String msg, Throwable th) {
        logAdaptor.println(Log.ERROR, tag, msg, th);
    }

}
