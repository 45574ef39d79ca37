/*
 * A Robolectric test that one binder call into HMSCoreService produces both tracker events at a
 * local analytics collector. It routes the analytics GRS root to the collector through a system
 * property, starts a registration stub server, and resets Tracker's state by reflection. It then
 * installs a client app under uid 10123 and makes that the calling uid. A hand-built one-way
 * Parcel carries a core.connect DataBuffer and a callback binder. After the reply arrives, the
 * test flushes the hms_core instance until events keyed by id and direction are collected. The
 * API-call event and the request maintenance event must carry matching app, API and transaction
 * fields.
 */
package com.huawei.hms.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.service.HMSCoreService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ClientApps;
import stubs.server.AnalyticsCollector;
import stubs.server.RegistrationServer;

/** A core binder call's tracker events reach the analytics collector. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * Both stubs are built fresh for each test instance and stopped in tearDown.
     */
    private final AnalyticsCollector collector = new AnalyticsCollector();
    private final RegistrationServer registration = new RegistrationServer();

    @After
    public void tearDown() {
        collector.stop();
        System.clearProperty("grs.route.com.huawei.cloud.hianalytics.ROOT");
        registration.stop();
    }

    @Test
    public void coreBinderCallReachesCollector() throws Exception {
        System.setProperty("grs.route.com.huawei.cloud.hianalytics.ROOT", collector.start() + "/collect");
        registration.start();
        // The reset comes after the route property is set, so the rebuilt tracker instance uses
        // the collector's address.
        resetTracker(); // earlier test classes in this JVM may have set it up without a collector
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = ClientApps.install("com.example.app", "cafebabe0001");
        // Mapping uid 10123 to the package and then making it the calling uid means a calling-uid
        // lookup inside the service finds com.example.app.
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, info.packageName);
        ShadowBinder.setCallingUid(10123);
        Intent intent = new Intent().setClassName("com.huawei.hwid", HMSCoreService.class.getName());
        // The intent names the service class under the com.huawei.hwid package. onBind returns the
        // binder the test transacts on directly.
        IBinder binder = Robolectric.buildService(HMSCoreService.class, intent).create().get().onBind(intent);

        RequestHeader header = new RequestHeader();
        header.setAppID("100001");
        header.setPackageName(info.packageName);
        // The version is set as an int here and is expected back as the string "20503000" in both
        // events.
        header.setSdkVersion(20503000);
        DataBuffer buffer = new DataBuffer("core.connect", 1);
        // The header codec is looked up with the same number the buffer was built with.
        buffer.header = CodecLookup.find(1).encode(header, new Bundle());
        buffer.body = new Bundle();
        LinkedBlockingQueue<DataBuffer> replies = new LinkedBlockingQueue<>();
        // The callback only queues replies, so the test thread can block on them with a timeout.
        IAIDLCallback callback = new IAIDLCallback.Stub() {
            @Override
            public void call(DataBuffer reply) {
                replies.add(reply);
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.huawei.hms.core.aidl.IAIDLInvoke");
        // Following the AIDL convention, a 1 before writeToParcel marks a non-null parcelable
        // argument, and the callback binder follows it.
        data.writeInt(1);
        buffer.writeToParcel(data, 0);
        data.writeStrongBinder(callback.asBinder());
        // The Parcel is rewound so the service reads it from the interface token onwards.
        data.setDataPosition(0);
        // FIRST_CALL_TRANSACTION + 1 selects the second method in declaration order. FLAG_ONEWAY
        // means there is no reply parcel, so the answer can only arrive through the callback.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, null, IBinder.FLAG_ONEWAY);
        // This waits up to 20 seconds; a null poll fails the test before any analytics check.
        assertNotNull(replies.poll(20, TimeUnit.SECONDS));

        // Tracker never asks for an upload; flush the instance it built until both kinds arrived
        Map<String, JSONObject> sent = new HashMap<>();
        // There are up to 100 rounds of 100 ms, about ten seconds. The loop stops once any two
        // distinct keys are seen, not necessarily the two asserted below.
        for (int i = 0; i < 100 && sent.size() < 2; i++) {
            HiAnalyticsInstance instance = HiAnalyticsManager.getInstanceByTag("hms_core");
            // The instance stays null until Tracker builds it again after the reset, so a round
            // may flush nothing.
            if (instance != null) {
                // Each round flushes with both arguments, 0 and 1.
                instance.onReport(0);
                instance.onReport(1);
            }
            Thread.sleep(100);
            // batches() returns everything received so far. putIfAbsent keeps the first copy of
            // each key, so re-reading does no harm.
            for (String body : collector.batches()) {
                JSONArray events = new JSONObject(body).getJSONArray("events");
                for (int j = 0; j < events.length(); j++) {
                    JSONObject props = events.getJSONObject(j).getJSONObject("props");
                    // Events without a direction leave a trailing slash, so the API-call event is
                    // keyed "HMS_API_CALLED/".
                    String key = events.getJSONObject(j).getString("id") + "/" + props.optString("direction");
                    sent.putIfAbsent(key, props);
                }
            }
        }
        JSONObject oper = sent.get("HMS_API_CALLED/");
        // The message lists the keys seen, so a failure shows which events did arrive.
        assertNotNull(sent.keySet().toString(), oper);
        assertEquals("100001", oper.getString("appid"));
        assertEquals("com.example.app", oper.getString("appname"));
        assertEquals("20503000", oper.getString("sdkversion"));
        assertEquals("core", oper.getString("service"));
        assertEquals("core.connect", oper.getString("apiname"));
        assertFalse(oper.getString("transid").isEmpty());
        JSONObject maint = sent.get("HMS_APK_CORE_AIDL_CALLED/req");
        assertNotNull(sent.keySet().toString(), maint);
        assertEquals("com.example.app", maint.getString("package"));
        assertEquals("core.connect", maint.getString("apiName"));
        // An equal transid ties the maintenance event to the same call as the API-call event.
        assertEquals(oper.getString("transid"), maint.getString("transId"));
        assertEquals("20503000", maint.getString("baseVersion"));
    }

    /**
     * Clearing isInitialized on the Tracker singleton and removing hms_core from
     * HiAnalyticsManager's static INSTANCES makes the next binder call set tracking up again.
     */
    private static void resetTracker() throws Exception {
        Field initialized = Tracker.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(Tracker.getInstance(), false);
        Field instances = HiAnalyticsManager.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).remove("hms_core");
    }
}
