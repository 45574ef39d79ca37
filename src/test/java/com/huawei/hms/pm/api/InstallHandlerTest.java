/*
 * Tests the package install API from the public HuaweiPm entry down to InstallHandler and the
 * platform PackageInstaller session. apk() writes a tiny archive that is not a signed APK. The API
 * tests check the status codes and messages for a package outside the whitelist, the own package
 * with that archive, and an empty package name, then check await on the main thread and a stopped
 * module. The commit helper drives a handler directly and feeds a status broadcast back through
 * the session's receiver.
 */
package com.huawei.hms.pm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hms.core.common.CoreApiClient;
import com.huawei.hms.core.common.message.InAppResponse;
import com.huawei.hms.pm.MainEntry;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.pm.InstallOutParams;
import com.huawei.hms.support.api.pm.HuaweiPm;
import com.huawei.hms.support.api.pm.InstallPackageResult;
import com.huawei.hms.support.api.transport.IMessageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InstallHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes six bytes, starting with the zip local-header magic P K 3 4, into the cache
     * directory. Every call rewrites the same file.
     */
    private Uri apk() throws Exception {
        File file = new File(context.getCacheDir(), "a.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'P', 'K', 3, 4, 0, 0});
        }
        return Uri.fromFile(file);
    }

    @Test
    public void installThroughApiIsRefusedByWhitelistOrParams() throws Exception {
        InstallPackageResult refused = HuaweiPm.HuaweiPmApi
                .installPackage(CoreApiClient.getInstance(), "com.x", apk(), 0).awaitOnAnyThread();
        // A foreign package and the own package with this unsigned archive are both answered 7003.
        assertEquals(7003, refused.getStatus().getStatusCode());
        assertEquals("Not in the white list, or the signature is wrong.", refused.getStatus().getStatusMessage());

        // The own package is whitelisted, but the archive is no APK signed with its certificate.
        InstallPackageResult unsigned = HuaweiPm.HuaweiPmApi
                .installPackage(CoreApiClient.getInstance(), "com.huawei.hwid", apk(), 0).awaitOnAnyThread();
        assertEquals(7003, unsigned.getStatus().getStatusCode());

        // The callback form is polled: each pass sleeps 10 ms and idles the main looper, for up to
        // 500 passes, about 5 seconds. An empty package name gives 7004.
        AtomicReference<InstallPackageResult> viaCallback = new AtomicReference<>();
        HuaweiPm.HuaweiPmApi.installPackage(CoreApiClient.getInstance(), "", apk(), 0)
                .setResultCallback((ResultCallback<InstallPackageResult>) viaCallback::set);
        for (int i = 0; i < 500 && viaCallback.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7004, viaCallback.get().getStatus().getStatusCode());
        assertEquals("Invalid parameter.", viaCallback.get().getStatus().getStatusMessage());
    }

    @Test
    public void awaitOnMainThreadThrowsAndStoppedModuleAnswers907135002() throws Exception {
        PendingResult<InstallPackageResult> pending =
                HuaweiPm.HuaweiPmApi.installPackage(CoreApiClient.getInstance(), "com.x", apk(), 0);
        // Plain await throws IllegalStateException here, while the awaitOnAnyThread calls in this
        // file return results.
        assertThrows(IllegalStateException.class, pending::await);

        // After the module's onDestroyed, the same request is no longer routed and is answered
        // 907135002 within the 5 second timeout.
        new MainEntry().onDestroyed(context);
        InstallPackageResult unrouted = HuaweiPm.HuaweiPmApi
                .installPackage(CoreApiClient.getInstance(), "com.x", apk(), 0).awaitOnAnyThread(5, TimeUnit.SECONDS);
        assertEquals(907135002, unrouted.getStatus().getStatusCode());
    }

    /** Writes and commits a session through the handler, then sends the commit broadcast with a status. */
    private InstallOutParams commit(int status, String message) throws Exception {
        AtomicReference<IMessageEntity> answer = new AtomicReference<>();
        InstallHandler handler = new InstallHandler();
        // The response callback keeps the body it receives, so answer holds what the handler
        // reports once the broadcast arrives.
        handler.response = new InAppResponse((code, body) -> answer.set(body), "pm.install.package");
        // installPackageOver24 creates and commits a session. The test takes the first session
        // from the installer, which relies on it being the only one.
        handler.installPackageOver24("com.x", apk());

        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionInfo info = installer.getAllSessions().get(0);
        PackageInstaller.Session session = installer.openSession(info.getSessionId());
        // The fill-in intent carries the status and message that the platform puts on a commit
        // result.
        Intent fillIn = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
        // The IntentSender that the session was committed with (ShadowSession keeps it privately).
        IntentSender receiver = ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver");
        // Sending through the receiver delivers the broadcast. Idling the main looper lets the
        // handler's receiver run before answer is read.
        receiver.sendIntent(context, 0, fillIn, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (InstallOutParams) answer.get();
    }

    @Test
    public void commitBroadcastIsAnswered() throws Exception {
        // STATUS_SUCCESS is reported as status 0 with no text, together with the installed
        // package's name.
        InstallOutParams ok = commit(PackageInstaller.STATUS_SUCCESS, null);
        assertNotNull(ok);
        assertEquals(0, ok.getStatus());
        assertNull(ok.getStatusText());
        assertEquals("com.x", ok.getPackageName());
    }

    @Test
    public void failedCommitIsAnswered7002() throws Exception {
        // A failure status is reported as 7002, with the platform's message kept as the status
        // text.
        InstallOutParams failed = commit(PackageInstaller.STATUS_FAILURE_INVALID, "INSTALL_FAILED_INVALID_APK");
        assertEquals(7002, failed.getStatus());
        assertEquals("INSTALL_FAILED_INVALID_APK", failed.getStatusText());
    }
}
