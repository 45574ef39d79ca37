/*
 * Crash reporter that, once hook() installs it as the default uncaught exception handler, collects
 * crash time, package version, device build, crashing thread and stack traces into one ordered
 * map, logs them as key=value lines, then passes the crash on to the handler that was installed
 * before it. The map lives for the handler's lifetime, so values added through putInfo stay in it
 * and later crashes overwrite entries that have the same key.
 */
package com.huawei.hms.support.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.hms.android.HwBuildEx;
import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uncaught exception handler that collects and logs crash information
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * log tag
     */
    public static final String TAG = "CrashHandler";

    /**
     * store crash info
     */
    private final Map<String, String> infos = new LinkedHashMap<String, String>();

    /**
     * Application context is kept rather than the caller's context, so no activity is held for the
     * life of the process.
     */
    private final Context mContext;

    /**
     * Remains null until hook() runs, and stays null if no default handler existed then.
     */
    private Thread.UncaughtExceptionHandler mOriginalHandler;

    /**
     * Ctor method.
     *
     * @param context context whose application context is kept
     */
    public CrashHandler(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Must run before crashes can be captured; it records the current default handler first so
     * uncaughtException can chain to it.
     */
    public void hook() {
        mOriginalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // A failure while collecting is only logged, so the previous handler below still receives
        // the crash.
        try {
            onHandlerException(t, e);
        } catch (Exception ex) {
            HMSLog.e(TAG, "A custom uncaught exception handler has encountered an exception.");
        }
        // Pass the exception on to the previously installed handler.
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(t, e);
        }
    }

    /**
     * Entries are kept in insertion order, so keys added before a crash print ahead of the
     * collected ones; a repeated key replaces its value but keeps its first position.
     */
    protected void putInfo(String key, String value) {
        infos.put(key, value);
    }

    /**
     * Gets information about the stored abnormal stack, including application information, system information,
     * and abnormal stack information.
     *
     * @param t Exception thread
     * @param ex Exception object
     * @throws IOException exception
     */
    protected void onHandlerException(Thread t, Throwable ex) throws IOException {
        // Time, app and device entries are always collected; thread and stack entries are skipped
        // for null arguments, and the whole map is logged as one error message.
        collectCrashTime();
        collectAppInfo();
        collectDeviceInfo();
        if (t != null) {
            collectThreadInfo(t);
        }
        if (ex != null) {
            collectStackInfo(ex);
        }
        HMSLog.e(TAG, toCrashString());
    }

    @SuppressLint("SimpleDateFormat")
    private void collectCrashTime() {
        // Millisecond precision with a numeric zone offset such as +0800; a new formatter per call
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        Date date = new Date(System.currentTimeMillis());
        infos.put("CrashTime", formatter.format(date));
    }

    private void collectAppInfo() {
        // Without a context or package manager, no package entries are added and the rest of the
        // report still proceeds.
        if (mContext == null) {
            return;
        }
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            return;
        }
        try {
            // PackageName is put only after the lookup succeeds, so a NameNotFoundException leaves
            // out all three package keys.
            PackageInfo pi = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            infos.put("PackageName", mContext.getPackageName());
            if (pi != null) {
                // A missing version name is stored as the text "null"; versionCode 42 becomes
                // "42".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = "" + pi.versionCode;
                infos.put("VersionName", versionName);
                infos.put("VersionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ex) {
            HMSLog.e(TAG, "An error occurred while collecting App-Package information.");
        }
    }

    private void collectDeviceInfo() {
        infos.put("DeviceName", Build.MODEL);
        infos.put("Hardware", Build.HARDWARE);
        infos.put("FingerPrint", Build.FINGERPRINT);
        infos.put("OS", "Android " + Build.VERSION.RELEASE);
        // EMUI values come from HwBuildEx and are stored without null checks.
        infos.put("EMUI_SDK_INT", String.valueOf(HwBuildEx.VERSION.EMUI_SDK_INT));
        infos.put("EMUI_VERSION", HwBuildEx.EMUI_VERSION);
    }

    private void collectThreadInfo(Thread t) {
        // For example "name: main, tid: 1".
        infos.put("CrashThread", "name: " + t.getName() + ", tid: " + t.getId());
    }

    /**
     * Collects the abnormal stack of the thrown exception.
     *
     * @param ex exception
     * @throws IOException Error writing Exception
     */
    private void collectStackInfo(Throwable ex) throws IOException {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause's own trace is appended after the main trace, following getCause until it
        // returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter so the StringWriter holds the full text.
        printWriter.close();
        infos.put("StackTrace", writer.toString());
    }

    /**
     * Rendering crash info to a string
     *
     * @return a string contains crash info
     */
    public String toCrashString() {
        // Each entry becomes "key=value" followed by a newline, for example "CrashThread=name:
        // main, tid: 1\n"; an empty map gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("\n");
        }
        return sb.toString();
    }
}
