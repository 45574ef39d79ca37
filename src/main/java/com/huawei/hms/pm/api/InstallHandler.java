/*
 * Handles an AIDL install request by checking the parameters, looking up the expected
 * signing-certificate fingerprint for the package name, copying the archive at the URI into this
 * app's cache, verifying that copy against it, checking the install permission, and then
 * installing the copy. Each rejected request is answered through response with status 7004 for
 * bad parameters, 7003 when the package is not whitelisted, the archive cannot be copied or the
 * signature differs, or 7001 when the permission is missing. On API 24 and later the
 * install goes through a PackageInstaller session, whose outcome comes back as a broadcast that a
 * one-shot receiver turns into 0 or 7002 with the status message; a session that cannot be written
 * or committed is answered 7002 at once. On older versions a reflective
 * PackageManager call reports back through an observer stub, which replies with 0 on success or
 * 7002 with the status text.
 */
package com.huawei.hms.pm.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hms.core.common.CoreApiClient;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.pm.internal.InstallProcessSdk24;
import com.huawei.hms.pm.internal.PackageManagerReflect;
import com.huawei.hms.pm.internal.Util;
import com.huawei.hms.pm.internal.WhiteList;
import com.huawei.hms.support.api.entity.pm.InstallInParams;
import com.huawei.hms.support.api.entity.pm.InstallOutParams;
import com.huawei.hms.support.api.entity.pm.PmCode;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallHandler extends AIDLRequest<InstallInParams> {
    private static final String TAG = "InstallHandler";

    /**
     * Taken from the shared CoreApiClient when the handler is constructed, and used for the
     * package manager and permission queries below.
     */
    private Context context = CoreApiClient.getInstance().getContext();

    @Override
    public void onRequest(String json) throws JSONException {
        // JSON requests are ignored
    }

    @Override
    protected void onRequest(InstallInParams indata) {
        if (!indata.isValid()) {
            InstallOutParams outParams = buildOut(PmCode.StatusCode.INVALID_PARAMS, "Invalid parameter.");
            response.call(outParams);
            return;
        }

        Uri uri = Uri.parse(indata.getPackageUri());
        String packageName = indata.getPackageName();
        String fingerprint = WhiteList.getFingerprint(packageName);
        // An empty fingerprint means the name is not whitelisted, and only whitelisted names cause
        // the archive to be copied into this app's cache; that copy is what gets verified and
        // installed, so a change to the caller's file in between reaches neither. Both failures
        // end in 7003.
        File archive = TextUtils.isEmpty(fingerprint) ? null : copyArchive(uri.getPath());
        if (archive != null
                && Util.verifyPackageArchive(context, archive.getPath(), packageName, fingerprint)) {
            uri = Uri.fromFile(archive);
            if (!Util.checkPermissionGranted(context, "android.permission.INSTALL_PACKAGES")) {
                archive.delete();
                InstallOutParams outParams = buildOut(PmCode.StatusCode.NO_OS_PERMISSION,
                        "Permission Denial, requires android.permission.INSTALL_PACKAGES.");
                response.call(outParams);
                return;
            }

            // install
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installPackageOver24(packageName, uri);
                // The session holds its own copy of the bytes by now.
                archive.delete();
            } else {
                // The request flags are passed straight to the reflective call, and packageName is
                // given as its installer package name argument.
                new PackageManagerReflect(context).installPackage(uri,
                        getPackageInstallObserverStub(), indata.getFlags(), packageName);
            }
        } else {
            if (archive != null) {
                archive.delete();
            }
            InstallOutParams outParams = buildOut(PmCode.StatusCode.NOT_ALLOWED_PACKAGE,
                    "Not in the white list, or the signature is wrong.");
            response.call(outParams);
        }
    }

    // The session's outcome comes as the commit broadcast (one carrying a status); a one-shot
    // receiver answers the request.
    void installPackageOver24(final String packageName, Uri uri) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)
                        || !packageName.equals(intent.getStringExtra("install_result_receiver_packagename"))) {
                    return;
                }
                context.unregisterReceiver(this);
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                InstallOutParams outParams = status == PackageInstaller.STATUS_SUCCESS ? buildOut(0, null)
                        : buildOut(PmCode.StatusCode.INSTALL_FAILED,
                                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                outParams.setPackageName(packageName);
                outParams.setReturnCode(status);
                response.call(outParams);
            }
        };
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".install.ACTION_INSTALL_COMMIT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        if (!InstallProcessSdk24.installPackage(context, packageName, uri)) {
            // No session was committed, so no broadcast will come.
            context.unregisterReceiver(receiver);
            InstallOutParams outParams = buildOut(PmCode.StatusCode.INSTALL_FAILED, "Install session failed.");
            outParams.setPackageName(packageName);
            response.call(outParams);
        }
    }

    /**
     * Copies the archive at path into a new file in this app's cache, or returns null when it
     * cannot be copied.
     */
    private File copyArchive(String path) {
        File copy = null;
        try {
            copy = File.createTempFile("install", ".apk", context.getCacheDir());
            try (InputStream in = new FileInputStream(path);
                    OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[64 * 1024];
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            }
            return copy;
        } catch (IOException e) {
            if (copy != null) {
                copy.delete();
            }
            return null;
        }
    }

    private InstallOutParams buildOut(int status, String statusText) {
        InstallOutParams outParams = new InstallOutParams();
        outParams.setStatus(status);
        outParams.setStatusText(statusText);
        return outParams;
    }

    /**
     * Each call builds a new stub that holds this handler's response, so the callback answers the
     * request that started this install.
     */
    private IPackageInstallObserver.Stub getPackageInstallObserverStub() {
        return new IPackageInstallObserver.Stub() {
            @Override
            public void packageInstalled(String packageName, int returnCode)
                    throws RemoteException {
                InstallOutParams outParams;
                // Code 1 gives status 0 with a null status text, and any other code, such as -110
                // from a failed reflective call, is logged and sent as 7002 with its text.
                if (returnCode == PackageManagerReflect.INSTALL_SUCCEEDED) {
                    outParams = buildOut(0, null);
                    outParams.setPackageName(packageName);
                    outParams.setReturnCode(returnCode);
                } else {
                    String errorMsg = PackageManagerReflect.installStatusToString(returnCode);
                    HMSLog.e(TAG, errorMsg);
                    outParams = buildOut(PmCode.StatusCode.INSTALL_FAILED, errorMsg);
                    outParams.setPackageName(packageName);
                    outParams.setReturnCode(returnCode);
                }

                response.call(outParams);
            }
        };
    }
}
