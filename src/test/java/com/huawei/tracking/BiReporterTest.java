/*
 * Tests BiReporter against a local AnalyticsCollector. The collect URL is routed to the collector
 * through a system property, and the Secure setting hw_app_analytics_state decides whether a
 * report is queued. HiAnalyticsTracker's maintenance report is then triggered repeatedly until the
 * queued event is posted. A second test clears the tracker's initialized flag by reflection and
 * checks that a report made with no collect route set still brings initialization to an end.
 */
package com.huawei.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.huawei.tracking.hianalytics.HiAnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.AnalyticsCollector;

/** A BI report reaches the collector only with the analytics setting on (region US). */
@RunWith(RobolectricTestRunner.class)
public class BiReporterTest {
    /**
     * A fresh collector for each test instance; start() returns its base URL and tearDown stops
     * it.
     */
    private final AnalyticsCollector collector = new AnalyticsCollector();

    @After
    public void tearDown() {
        collector.stop();
        // Clearing the route leaves the other test running with no collect URL set.
        System.clearProperty("grs.route.com.huawei.cloud.hianalytics.ROOT");
    }

    @Test
    public void biReportReachesCollectorOnlyWhenSettingOn() throws Exception {
        System.setProperty("grs.route.com.huawei.cloud.hianalytics.ROOT", collector.start() + "/collect");
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putBoolean("biReport", true);

        // With the setting at 0, this first report must not be queued: the assertions below expect
        // exactly one event, 907114505, so a 907114517 event arriving would fail them.
        Settings.Secure.putInt(app.getContentResolver(), "hw_app_analytics_state", 0);
        BiReporter.reportBi(app, bundle, 907114517, 1, "off", "com.off", "9", "api");
        Settings.Secure.putInt(app.getContentResolver(), "hw_app_analytics_state", 1);
        BiReporter.reportBi(app, bundle, 907114505, 0, "ok", "com.ex", "3", "api");

        // the tracker uploads on its daily report; ask for it until the queued event has gone out
        List<String> batches = collector.batches();
        // At most 50 rounds; each round asks for a maintenance upload and then waits briefly for a
        // batch, since the upload may complete after sendMaintenanceReport returns.
        for (int i = 0; i < 50 && batches.isEmpty(); i++) {
            HiAnalyticsTracker.getInstance().sendMaintenanceReport();
            batches = collector.awaitBatches(1, 100);
        }
        assertEquals(1, batches.size());
        JSONObject batch = new JSONObject(batches.get(0));
        assertEquals("hms_hwid", batch.getString("tag"));
        // Type 1 is the maintenance queue, the one that sendMaintenanceReport flushes.
        assertEquals(1, batch.getInt("type"));
        JSONArray events = batch.getJSONArray("events");
        assertEquals(1, events.length());
        assertEquals("907114505", events.getJSONObject(0).getString("id"));
        JSONObject props = events.getJSONObject(0).getJSONObject("props");
        assertEquals(app.getPackageName(), props.getString("packagename"));
        assertEquals("SDK 5.0.1.301", props.getString("versionname"));
        assertEquals("com.ex", props.getString("app_id"));
        assertEquals("0", props.getString("error_code"));
        // The reason passed in, "ok", comes back with ",needAuth:false" appended.
        assertEquals("ok,needAuth:false", props.getString("error_reason"));
        assertEquals("3", props.getString("transId"));
        // The "api" argument does not become apiName; it lands in key_process, while apiName reads
        // getAccountsByType.
        assertEquals("getAccountsByType", props.getString("apiName"));
        assertEquals("api", props.getString("key_process"));
    }

    @Test
    public void noCollectUrlEndsInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putBoolean("biReport", true);
        Settings.Secure.putInt(app.getContentResolver(), "hw_app_analytics_state", 1);
        Field field = HiAnalyticsTracker.class.getDeclaredField("initialized");
        field.setAccessible(true);
        AtomicBoolean initialized = (AtomicBoolean) field.get(HiAnalyticsTracker.getInstance());
        // Forcing the flag to false makes the next report run initialization again, this time with
        // no collect route set.
        initialized.set(false);
        BiReporter.reportBi(app, bundle, 907114505, 0, "ok", "com.ex", "3", "api");
        // Waits up to about two seconds (100 × 20 ms), since initialization may finish after
        // reportBi returns.
        for (int i = 0; i < 100 && !initialized.get(); i++) {
            Thread.sleep(20);
        }
        boolean done = initialized.getAndSet(false); // the other case sets the tracker up with its collector
        // Drops the event this report queued, so it cannot turn up in the other test's batch,
        // which must hold exactly one event.
        field = HiAnalyticsTracker.class.getDeclaredField("pendingEvents");
        field.setAccessible(true);
        ((List<?>) field.get(HiAnalyticsTracker.getInstance())).clear();
        // Asserted last, so the tracker is reset even when the wait timed out.
        assertTrue(done);
    }
}
