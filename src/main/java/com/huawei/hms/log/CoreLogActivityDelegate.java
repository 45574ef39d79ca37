/*
 * Jump delegate that hands the app's feedback log files (the last 64 KB of each file under
 * FeedbackNode's log directory) to a caller that is this app or signed like it.
 */
package com.huawei.hms.log;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.core.activity.JumpActivityDelegate;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.support.log.nodeimpl.FeedbackNode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Returns the app's feedback logs to the activity's caller as two parallel string lists, filled in
 * the same order so that entry i of the texts belongs to entry i of the names.
 */
public class CoreLogActivityDelegate implements JumpActivityDelegate {
    private static final String TAG = "CoreLogActivityDelegate";

    public static final String EXTRA_LOG_NAMES = "hms_log_names";

    public static final String EXTRA_LOG_TEXTS = "hms_log_texts";

    private static final int MAX_BYTES = 64 * 1024;

    @Override
    public void onJumpActivityCreate(Activity activity) {
        // getCallingPackage is null when the activity was not started for a result, and the check
        // below turns that case away.
        String caller = activity.getCallingPackage();
        String own = activity.getPackageName();
        // The caller is allowed only if it is this package or its signing certificates match this
        // package's; any other caller gets RESULT_CANCELED and no data.
        if (caller == null || !(caller.equals(own)
            || activity.getPackageManager().checkSignatures(own, caller) == PackageManager.SIGNATURE_MATCH)) {
            HMSLog.e(TAG, "caller not allowed: " + caller);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        // listFiles returns null when the log directory is missing or is not a directory, so the
        // result then holds two empty lists.
        File[] files = FeedbackNode.getLogDir(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, and each name is added together with its text so
                // both lists keep the same length.
                if (file.isFile()) {
                    names.add(file.getName());
                    texts.add(readTail(file));
                }
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_LOG_NAMES, names);
        data.putStringArrayListExtra(EXTRA_LOG_TEXTS, texts);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Reads at most the last MAX_BYTES of the file, e.g. 102400 bytes gives start 36864 and a
     * 65536-byte buffer, while a 10000-byte file is read whole from 0; an IOException yields "" so
     * the lists stay aligned.
     */
    private static String readTail(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long start = Math.max(0, raf.length() - MAX_BYTES);
            byte[] buf = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(buf);
            return new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            HMSLog.e(TAG, "read log failed: " + file.getName());
            return "";
        }
    }

    @Override
    public boolean onJumpActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onJumpActivityResume(Activity activity) {
    }

    @Override
    public void onJumpActivityDestroy(Activity activity) {
    }
}
