/*
 * Reaches two PackageManager methods by reflection: one that turns an install status code into
 * text, and a four-argument installPackage that reports through an IPackageInstallObserver. Each
 * call looks the method up again. When reflection fails, installStatusToString falls back to the
 * number as a string, and installPackage reports INSTALL_FAILED_INTERNAL_ERROR to the observer so
 * the caller still gets a callback.
 */
package com.huawei.hms.pm.internal;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflect calls to PackageManager.
 */
public class PackageManagerReflect {
    private static final String TAG = "PackageManagerReflect";

    /**
     * Compared against the observer's returnCode, while -110 is also sent by this class itself
     * when the reflective install cannot be invoked.
     */
    public static final int INSTALL_SUCCEEDED = 1;

    public static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

    private final Context mContext;

    public PackageManagerReflect(Context context) {
        mContext = context;
    }

    public static String installStatusToString(int status) {
        HMSLog.d(TAG, "Enter installStatusToString");
        try {
            Method method = PackageManager.class.getMethod(
                    "installStatusToString", new Class[] { int.class });
            // The method is static, so the receiver is null, and if it fails a status such as -110
            // comes back as "-110".
            return method.invoke(null, status).toString();
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            HMSLog.e(TAG, "Failed to invoke PackageManager.installStatusToString().", e);
            return Integer.toString(status);
        }
    }

    public void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags,
            String installerPackageName) {
        HMSLog.d(TAG, "Enter installPackage");
        PackageManager pm = mContext.getPackageManager();
        try {
            Method method = PackageManager.class.getMethod(
                    "installPackage", new Class[] { Uri.class, IPackageInstallObserver.class,
                            int.class, String.class });
            method.invoke(pm, packageUri, observer, flags, installerPackageName);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | AbstractMethodError | InvocationTargetException e) {
            HMSLog.e(TAG, "Failed to invoke PackageManager.installPackage().", e);
            try {
                // The package name is null because nothing was installed, and the observer stub
                // turns this into status 7002.
                observer.packageInstalled(null, INSTALL_FAILED_INTERNAL_ERROR);
            } catch (RemoteException e1) {
                HMSLog.e(TAG, "Failed to call observer.packageInstalled().", e1);
            }
        }
    }
}
