/*
 * Log node that appends each record to <filesDir>/log/<module>.log once initialised; a file
 * past its size cap starts anew.
 */
package com.huawei.hms.support.log.nodeimpl;

import android.content.Context;

import com.huawei.hms.support.log.LogNode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Single shared node whose file is unset until init succeeds, so records sent before init are
 * dropped; init and println are synchronized because both use logFile.
 */
public class FeedbackNode extends LogNode {

    /**
     * Size cap in bytes (1 MiB) checked before each write.
     */
    private static final long MAX_SIZE = 1024 * 1024;

    private static final FeedbackNode INSTANCE = new FeedbackNode();

    private File logFile;

    public static LogNode getLogNode() {
        return INSTANCE;
    }

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "log");
    }

    @Override
    public synchronized LogNode init(Context context, String name) {
        if (context != null) {
            File dir = getLogDir(context);
            // If the directory neither exists nor can be created, logFile is not set by this call
            // and records keep being dropped.
            if (dir.isDirectory() || dir.mkdirs()) {
                logFile = new File(dir, name + ".log");
            }
        }
        return this;
    }

    @Override
    public synchronized void println(String log, int level, String tag, String threadinfo) {
        if (logFile == null) {
            return;
        }
        // A missing file has length 0 and is appended to; once the file reaches MAX_SIZE, append
        // is false, FileWriter truncates it, and this record begins a new file.
        boolean append = logFile.length() < MAX_SIZE;
        try (Writer writer = new FileWriter(logFile, StandardCharsets.UTF_8, append)) {
            writer.write(log);
            writer.write('\n');
        } catch (IOException e) {
            // After a write failure logFile is cleared, so every later record is dropped until
            // init is called again.
            logFile = null;
        }
    }
}
