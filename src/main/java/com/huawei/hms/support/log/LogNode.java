/*
 * Output target for formatted log text, set up with a context and module name before use.
 */
package com.huawei.hms.support.log;

import android.content.Context;

/**
 * Log node
 *
 */
public abstract class LogNode {

    public abstract LogNode init(Context context, String name);

    public abstract void println(String log, int level, String tag, String threadinfo);

}
