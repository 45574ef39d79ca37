/*
 * Installs an APK on API 24 and later by streaming the file at the URI into a PackageInstaller
 * full-install session and committing it. installPackage creates and opens the session, copies the
 * file in fixed-size chunks, and fsyncs; notifySystemInstaller then commits the session with a
 * broadcast PendingIntent whose action is built from this app's package name. The originating UID
 * is looked up once and cached in a static field. Any Throwable during the copy or commit is
 * logged by class name and reported by returning false, and the finally block closes whatever
 * stream or session is still open.
 */
package com.huawei.hms.pm.internal;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.huawei.hms.support.log.HMSLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A helper to install package on sdk 24 and later.
 *
 */
public abstract class InstallProcessSdk24 {
    private static final String TAG = "InstallProcessSdk24";

    /**
     * Copy chunk of 65,536 bytes, so a 200,000-byte file takes three full reads and one of 3,392
     * bytes before read returns -1.
     */
    private static final int BUFFER_LENGTH = 64 * 1024;

    /**
     * Cached app UID, where -1 means not yet resolved; it stays -1 after a failed lookup, so the
     * lookup is retried on the next call.
     */
    private static int hmsUid = -1;

    @TargetApi(android.os.Build.VERSION_CODES.N)
    public static boolean installPackage(Context context, String packageName, Uri packageUri) {
        HMSLog.i(TAG, "installPackage begin.");
        PackageInstaller.SessionParams sessionParams =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        // Attributes the install to this app's UID, which is -1 if the lookup failed.
        sessionParams.setOriginatingUid(getApplicationUid(context));
        sessionParams.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            HMSLog.e(TAG, "installPackage error pm is null.");
            return false;
        }
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        InputStream is = null;
        OutputStream os = null;
        PackageInstaller.Session session = null;
        try {
            File srcFile = new File(packageUri.getPath());
            is = new FileInputStream(srcFile);

            long fileSize = srcFile.length();

            int sessionId = packageInstaller.createSession(sessionParams);
            byte[] buffer = new byte[BUFFER_LENGTH];
            session = packageInstaller.openSession(sessionId);
            // The declared length lets the session size the write up front, and the stream is
            // named after this app's package name and starts at offset 0.
            os = session.openWrite(context.getPackageName(), 0, fileSize);
            int count = is.read(buffer);
            while (count != -1) {
                os.write(buffer, 0, count);
                count = is.read(buffer);
            }

            session.fsync(os);
            // Streams are closed and set to null before the commit, so the finally block skips
            // them, while the session stays open until finally.
            closeIO(is);
            is = null;
            closeIO(os);
            os = null;

            HMSLog.i(TAG, "installPackage completed.");
            notifySystemInstaller(context, packageName, sessionId, session);
            return true;
        } catch (Throwable e) {
            HMSLog.e(TAG, "installPackage meet a exception.".concat(String.valueOf(getExceptionName(e))));
            return false;
        } finally {
            closeIO(is);
            closeIO(os);
            closeIO(session);
        }
    }

    private static String getExceptionName(Throwable e) {
        return e == null ? null : e.getClass().getName();
    }

    @TargetApi(android.os.Build.VERSION_CODES.N)
    private static void notifySystemInstaller(Context context, String packageName, int sessionId,
            PackageInstaller.Session session) {
        // The action comes from this app's package name, so "com.example" gives
        // "com.example.install.ACTION_INSTALL_COMMIT", and the extra carries the target package
        // name for the receiver.
        String action = context.getPackageName() + ".install.ACTION_INSTALL_COMMIT";
        Intent intent = new Intent(action);
        intent.putExtra("install_result_receiver_packagename", packageName);

        intent.setPackage(context.getPackageName());
        // Using sessionId as the request code keeps PendingIntents for separate sessions distinct,
        // and FLAG_UPDATE_CURRENT replaces the extras of one with the same id; FLAG_MUTABLE lets the
        // installer fill in the status extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Without a PendingIntent the session is never committed and is only closed in the
        // caller's finally block.
        if (pendingIntent != null) {
            session.commit(pendingIntent.getIntentSender());
        }
    }

    private static int getApplicationUid(Context context) {
        if (hmsUid == -1) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return hmsUid;
                }
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                hmsUid = applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                HMSLog.e(TAG, "can not get uid");
            }
        }
        return hmsUid;
    }

    /**
     * An IOException from one resource is logged and swallowed, so the remaining resources in the
     * finally block still get closed.
     */
    private static void closeIO(Closeable io) {
        if (io == null) {
            return;
        }
        try {
            io.close();
        } catch (IOException e) {
            HMSLog.e(TAG, "closeIO exception.");
        }
    }
}
