/*
 * Single log entry that captures time, process, thread and caller file and line when it is built,
 * collects message text through append, and formats it as a bracketed header followed by the body.
 */
package com.huawei.hms.support.log;

import android.util.Log;

/**
 * Log record
 *
 */
public class LogRecord {

    private static final String DEFAULT_TAG = "HMS";
    private final StringBuilder buffer_ = new StringBuilder();
    private String module_ = null;
    private String tag_ = DEFAULT_TAG;
    private int level_ = 0;
    private long time_ = 0;
    private long threadId_ = 0;
    private int pid_;
    private String filename_;
    private int linenum_;
    private int methodOffset_ = 0;

    /**
     * Construction records the context at once, so a record must be built on the thread and call
     * path it describes.
     */
    LogRecord(int offset, String module, int level, String tag) {
        methodOffset_ = offset;
        module_ = module;
        level_ = level;
        if (tag != null) {
            tag_ = tag;
        }
        build();
    }

    /**
     * Reads the stack frame at methodOffset_; if the stack is shorter, filename_ stays null and
     * linenum_ stays 0, and the header shows "null:0".
     */
    private LogRecord build() {
        time_ = System.currentTimeMillis();

        Thread thread = Thread.currentThread();
        threadId_ = thread.getId();
        pid_ = android.os.Process.myPid();

        StackTraceElement[] sts = thread.getStackTrace();
        if ((sts.length > methodOffset_)) {
            StackTraceElement st = sts[methodOffset_];
            filename_ = st.getFileName();
            linenum_ = st.getLineNumber();
        }
        return this;
    }

    /**
     * Appends the value's string form, so null appends "null"; calls chain because this is
     * returned.
     */
    public <T> LogRecord append(T object) {
        buffer_.append(object);
        return this;
    }

    /**
     * A null throwable adds nothing; otherwise a newline and the full stack trace text are
     * appended.
     */
    public LogRecord append(Throwable th) {
        if (th != null) {
            append('\n').append(Log.getStackTraceString(th));
        }
        return this;
    }

    public String head() {
        StringBuilder sb = new StringBuilder();
        return head(sb).toString();
    }

    /**
     * The layout is [level/module/tag pid:threadId file:line], with the level text from
     * LogLevel.priorityToString.
     */
    private StringBuilder head(StringBuilder sb) {
        sb.append('[').append(LogLevel.priorityToString(level_)).append('/').append(module_).append('/').append(tag_)
          .append(' ').append(pid_).append(':').append(threadId_).append(' ')
          .append(filename_).append(':').append(linenum_).append(']');
        return sb;
    }

    public String body() {
        StringBuilder sb = new StringBuilder();
        return body(sb).toString();
    }

    /**
     * A single leading space separates the body from the header when the two are joined.
     */
    private StringBuilder body(StringBuilder sb) {
        sb.append(' ').append(buffer_.toString());
        return sb;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return body(head(sb)).toString();
    }
}
