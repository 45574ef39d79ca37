/*
 * Checks that a package-added broadcast for a client package makes ScopeManager fetch that app's
 * scope again. A fingerprint check for app 100001 and com.example.app loads the entry from a
 * RegistrationServer, the test records the entry's timestamp, sends ACTION_PACKAGE_ADDED with the
 * package URI, and polls until the timestamp grows.
 */
package com.huawei.hms.auth.scope.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.support.api.entity.auth.AuthRequ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.ClientApps;
import stubs.server.RegistrationServer;

/** A package-added broadcast makes the app's scope entry be fetched again. */
@RunWith(RobolectricTestRunner.class)
public class ScopeRefreshTest {

    @Test
    public void packageAddedRefetchesThePackagesScope() throws Exception {
        RegistrationServer server = new RegistrationServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ClientApps.install("com.example.app", "cafebabe0001");
            ScopeManager manager = ScopeManager.getInstance();
            // The check runs off the main thread and is awaited for 20 seconds; answering 0 means
            // the entry was loaded.
            int code = CompletableFuture.supplyAsync(() -> manager.checkCertFingerprint("100001",
                    "com.example.app", "tx", "core.connect")).get(20, TimeUnit.SECONDS);
            assertEquals(0, code);
            long fetched = manager.getAppAuthInfo(new AuthRequ("100001")).getTimestamp();
            // The short pause keeps a refetch from landing in the same millisecond as the first
            // fetch, since the loop detects the refetch only by a changed timestamp.
            Thread.sleep(5);

            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
            long refetched = fetched;
            // Up to 2000 turns of about 10 ms each, roughly 20 seconds; each turn idles the main
            // looper so the receiver runs, then re-reads the timestamp, stopping as soon as it
            // changes.
            for (int i = 0; i < 2000 && refetched == fetched; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                refetched = manager.getAppAuthInfo(new AuthRequ("100001")).getTimestamp();
            }
            assertTrue(refetched > fetched);
        } finally {
            server.stop();
        }
    }
}
