/*
 * Robolectric tests of when pay analytics may report. The first test points the analytics GRS
 * route at a local collector through a system property and writes a China account into the
 * hwpay_account preferences. It waits until HiAnalyticsUtil can report and the pay pool is idle,
 * then sends ACTION_REPORT_BI through StoneBridge and checks the flushed batch. The second test
 * holds AnalyticsReporter's private lock while an account-observer update runs on another thread,
 * calls canReportNow inside the lock, and passes only if both threads end within five seconds.
 */
package app.pay.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.huawei.pay.vrpay.stone.StoneBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.AnalyticsCollector;

/** A China account sign-in readies the hms_vrpay instance through GRS; pay BI then reaches the collector. */
@RunWith(RobolectricTestRunner.class)
public class HiAnalyticsUtilTest {
    @Before
    public void freshProcess() {
        // This runs before each test, so the process-wide holders point at this test's application
        // instead of the first one booted in the JVM.
        FreshProcess.use(RuntimeEnvironment.getApplication());
    }

    private final AnalyticsCollector collector = new AnalyticsCollector();

    @After
    public void tearDown() {
        collector.stop();
        // Clearing the route keeps later tests in this JVM from resolving to a collector that has
        // stopped.
        System.clearProperty("grs.route.com.huawei.cloud.hianalytics.ROOT");
    }

    @Test
    public void chinaAccountSignInEnablesPayBi() throws Exception {
        // The route must be set before the account change below, because that change triggers the
        // GRS lookups.
        System.setProperty("grs.route.com.huawei.cloud.hianalytics.ROOT", collector.start() + "/vrpay");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("hwpay_account", Context.MODE_PRIVATE).edit()
                .putString("userId", "bi-" + System.nanoTime()).putString("serviceCountryCode", "CN").commit();
        // Idling the main looper delivers the queued preference-change callbacks that start the
        // GRS work.
        shadowOf(Looper.getMainLooper()).idle();
        // each changed account key asks GRS anew and each answer renews the instance: wait for them all
        ThreadPoolExecutor pool = ThreadPools.getInstance().threadPoolExecutor;
        // There are at most 250 waits of 20 ms, about five seconds. The loop ends early once
        // reporting is possible and the pool has no active or queued task; a timeout shows up as a
        // failed assertion below.
        for (int i = 0; i < 250 && !(HiAnalyticsUtil.canReportNow() && pool.getActiveCount() == 0
                && pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertTrue(HiAnalyticsUtil.isAnalyticsAllowed());
        assertTrue(HiAnalyticsUtil.canReportNow());

        // The sync form runs ReportBiData on this thread, with eventId vrpay_result and a single
        // data field.
        StoneBridge.getInstance().startCommandSync("ACTION_REPORT_BI", "{\"eventId\":\"vrpay_result\",\"data\":{\"returnCode\":\"30006\"}}");
        AnalyticsReporter.flushReport();
        // This waits up to 5000 ms for at least one batch; batches.get(0) is the first that
        // arrived.
        List<String> batches = collector.awaitBatches(1, 5000);
        JSONObject batch = new JSONObject(batches.get(0));
        assertEquals("hms_vrpay", batch.getString("tag"));
        assertEquals(0, batch.getInt("type"));
        assertEquals("vrpay_result", batch.getJSONArray("events").getJSONObject(0).getString("id"));
    }

    @Test
    public void accountChangeWhileReportingDoesNotDeadlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences account = app.getSharedPreferences("hwpay_account", Context.MODE_PRIVATE);
        account.edit().putString("userId", "dl-" + System.nanoTime()).putString("serviceCountryCode", "CN").commit();
        // Only the absence of a deadlock is checked here, so no collector is started and no batch
        // has to arrive.
        HiAnalyticsUtil.initHiAnalytics(app, "http://127.0.0.1:1/vrpay");
        // Joining the sign-out thread means the cleared account is stored before the observer
        // update runs.
        Thread signOut = new Thread(() -> account.edit().clear().commit()); // observers hear of it later
        signOut.start();
        signOut.join();
        // The private SYNC_LOCK is read by reflection so the test thread can hold the reporter's
        // lock itself.
        Field field = AnalyticsReporter.class.getDeclaredField("SYNC_LOCK");
        field.setAccessible(true);
        Object reporterLock = field.get(null);
        Thread change = new Thread(() -> HiAnalyticsUtil.getAccountObserver().update(null, null));
        // a report holds the reporter's lock, then sees the user change in canReportNow
        Thread report = new Thread(() -> {
            synchronized (reporterLock) {
                change.start();
                // Spinning until the update thread is BLOCKED on a monitor makes canReportNow run
                // in exactly that interleaving. If the update never blocks, this loop never ends
                // and the test fails by timeout.
                while (change.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                HiAnalyticsUtil.canReportNow();
            }
        });
        // Daemon threads keep a real deadlock from holding the JVM open after the test fails.
        report.setDaemon(true);
        change.setDaemon(true);
        report.start();
        // Each join waits at most five seconds, and any thread still alive afterwards fails the
        // assertion.
        report.join(5000);
        change.join(5000);
        assertFalse(report.isAlive() || change.isAlive());
    }
}
