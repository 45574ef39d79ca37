/*
 * Provides the two checks made before an install: whether this process holds a given permission,
 * and whether an archive on disk has the expected package name and signing certificate.
 */
package com.huawei.hms.pm.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import com.huawei.hms.utils.HEX;
import com.huawei.hms.utils.SHA256;

/**
 * Utility.
 */
public class Util {
    /**
     * Checks against this process's own pid and uid, so it reports this app's permission, not the
     * remote caller's.
     */
    public static boolean checkPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean verifyPackageArchive(Context context, String archiveFilePath,
            String originPkgName, String fingerprint) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        // Yields null when the file cannot be parsed, and that case is rejected below along with a
        // name mismatch or missing signatures.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return false;
        }

        // 校验包名是否一致
        if (!originPkgName.equals(packageInfo.packageName)) {
            return false;
        }

        // 校验签名是否一致
        if (packageInfo.signatures == null || packageInfo.signatures.length <= 0) {
            return false;
        }

        // use first signature.
        Signature signature = packageInfo.signatures[0];
        if (signature == null) {
            return false;
        }

        // Takes the SHA-256 of the first certificate only, hex-encodes it, and compares
        // case-insensitively, so the stored fingerprint matches in either letter case.
        String installFingerprint = HEX.encodeHexString(SHA256.digest(signature.toByteArray()),
                true);
        return fingerprint.equalsIgnoreCase(installFingerprint);
    }
}
