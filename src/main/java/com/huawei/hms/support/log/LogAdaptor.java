/*
 * Filters log calls by a minimum priority, formats each one into a LogRecord, and fans the text
 * out to every registered LogNode in insertion order. A shared feedback node is always the first
 * node; init sets the level and module and initializes the nodes registered so far.
 */
package com.huawei.hms.support.log;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.support.log.nodeimpl.FeedbackNode;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogAdaptor {

    private static final String TAG = "LogAdaptor";

    /**
     * Static, so every adaptor writes to the same feedback node instance.
     */
    private static final LogNode FILE_LOG_NODE = FeedbackNode.getLogNode();
    /**
     * Keeps insertion order, and iteration stays valid while other threads add nodes.
     */
    private final Queue<LogNode> mLogNodes = new LinkedBlockingQueue<LogNode>();
    private final int mCallDepth;

    /**
     * Android priorities; with INFO as the minimum, DEBUG calls are dropped until init lowers the
     * level.
     */
    private int mPriority = Log.INFO;
    private String mModuleName = "";


    public LogAdaptor(int mCallDepth) {
        mLogNodes.add(FILE_LOG_NODE);
        this.mCallDepth = mCallDepth;
    }

    public LogAdaptor() {
        this(7);
    }

    /**
     * Only nodes present now are initialized; nodes added later through setNext must be set up
     * separately.
     */
    public void init(Context context, int level, String module) {
        mPriority = level;
        mModuleName = module;
        LogNode item;
        for (final Iterator<LogNode> i = mLogNodes.iterator(); i.hasNext(); ) {
            item = i.next();
            item.init(context, mModuleName);
        }
    }

    /**
     * Null nodes and nodes already present by equals are ignored, so repeated init paths do not
     * duplicate output.
     */
    public void setNext(LogNode node) {
        if (node == null) {
            return;
        }
        if (!mLogNodes.contains(node)) {
            mLogNodes.add(node);
        }
    }

    /**
     * With the level set to WARN (5), INFO (4) is rejected and ERROR (6) passes.
     */
    public boolean isLoggable(int level) {
        return level >= mPriority;
    }

    /**
     * The formatted record carries the full stack trace, while nodes get the message plus "," and
     * the throwable's message as the last argument.
     */
    public void println(int priority, String tag, String msg, Throwable th) {
        if (isLoggable(priority)) {
            LogRecord logRecord = buildRecord(priority, tag, msg);
            logRecord.append(th);

            String record = logRecord.head() + logRecord.body();
            String threadinfo = msg;
            if (th != null) {
                threadinfo = msg + "," + th.getMessage();
            }

            for (final Iterator<LogNode> i = mLogNodes.iterator(); i.hasNext(); ) {
                i.next().println(record, priority, tag, threadinfo);
            }
        }
    }

    public void println(int priority, String tag, String msg) {
        if (isLoggable(priority)) {
            LogRecord logRecord = buildRecord(priority, tag, msg);
            String record = logRecord.head() + logRecord.body();

            for (final Iterator<LogNode> i = mLogNodes.iterator(); i.hasNext(); ) {
                i.next().println(record, priority, tag, msg);
            }
        }
    }

    /**
     * Logged at INFO with no level check, and the header and body are split by a newline.
     */
    public void println(String tag, String msg) {
        LogRecord logRecord = buildRecord(Log.INFO, tag, msg);
        String record = logRecord.head() + '\n' + logRecord.body();

        for (final Iterator<LogNode> i = mLogNodes.iterator(); i.hasNext(); ) {
            i.next().println(record, Log.INFO, tag, msg);
        }
    }

    /**
     * The record reads its caller location in its constructor, so the call depth must match the
     * frames between the caller and this point.
     */
    private LogRecord buildRecord(int priority, String tag, String msg) {
        LogRecord r = new LogRecord(mCallDepth, mModuleName, priority, tag);
        r.append(msg);
        return r;
    }
    
}
