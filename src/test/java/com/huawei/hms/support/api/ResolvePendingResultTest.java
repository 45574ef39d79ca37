/*
 * Checks ResolvePendingResult three ways against the shared CoreApiClient: a blocking await for a
 * known method, awaitOnAnyThread for a method name that is not known, and a callback registered
 * from the test thread. The two blocking calls run inside CompletableFuture.supplyAsync because
 * the test thread is the main looper's thread, where await is expected to throw
 * IllegalStateException. The callback part pumps the Robolectric main looper by hand so that the
 * result posted there can be delivered.
 */
package com.huawei.hms.support.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hms.core.common.CoreApiClient;
import com.huawei.hms.support.api.entity.core.CheckConnectInfo;
import com.huawei.hms.support.api.entity.core.CheckConnectResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Client results of an in-app call, awaited on a worker thread or delivered on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class ResolvePendingResultTest {

    @Test
    public void awaitAndCallback() throws Exception {
        // supplyAsync moves the blocking await onto a common-pool thread, and get with a 10-second
        // limit makes a hung call fail the test rather than stall it.
        ResolveResult<CheckConnectResp> ok = CompletableFuture.supplyAsync(() -> ResolvePendingResult.build(
            CoreApiClient.getInstance(), "core.checkconnect", new CheckConnectInfo(), CheckConnectResp.class)
            .await()).get(10, TimeUnit.SECONDS);
        assertEquals(0, ok.getStatus().getStatusCode());
        assertTrue(ok.getValue() instanceof CheckConnectResp);

        ResolveResult<CheckConnectResp> missing = CompletableFuture.supplyAsync(() -> ResolvePendingResult.build(
            CoreApiClient.getInstance(), "core.nothing", new CheckConnectInfo(), CheckConnectResp.class)
            .awaitOnAnyThread()).get(10, TimeUnit.SECONDS);
        // An unknown method name such as "core.nothing" comes back as a status code with a null
        // value, not as an exception.
        assertEquals(907135002, missing.getStatus().getStatusCode());
        assertNull(missing.getValue());

        ResolvePendingResult<CheckConnectResp> pending = ResolvePendingResult.build(
            CoreApiClient.getInstance(), "core.checkconnect", new CheckConnectInfo(), CheckConnectResp.class);
        // The same pending object is reused after the refused await, so the refusal must leave it
        // still able to deliver a callback.
        try {
            pending.await();
            throw new AssertionError("await on the main thread");
        } catch (IllegalStateException expected) {
            // refused on the UI thread
        }
        // One-element arrays let the lambda store values that the test reads afterwards, since
        // captured locals must be effectively final.
        Thread[] thread = new Thread[1];
        ResolveResult<?>[] got = new ResolveResult<?>[1];
        pending.setResultCallback(r -> {
            thread[0] = Thread.currentThread();
            got[0] = r;
        });
        // This allows up to 1000 rounds of a 10 ms sleep followed by a main-looper idle, about ten
        // seconds. The loop stops as soon as the callback has filled got[0].
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The thread recorded inside the callback must be the main looper's thread, which proves
        // the result was posted there.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertEquals(0, got[0].getStatus().getStatusCode());
    }
}
