/*
 * Tests how JumpActivity and UiJumpActivity host a delegate named in their launch intent. Most
 * tests use the ForegroundBus delegate, which checks a JSON request header and resolves its
 * api_name to an activity. It then starts that activity for a result and passes the result back to
 * its own caller. Every launch goes through start(), which builds the intent, sets the calling
 * package, runs setup, drains the main looper and destroys the activity if it finished. An
 * activity still waiting for a forwarded result stays open, and while it does, the bus refuses new
 * requests, so tests must destroy it before sending another.
 */
package com.huawei.hms.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.hms.core.common.kitfinder.KitMessageCenter;
import com.huawei.hms.core.common.kitfinder.KitMessageFinder;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.AIDLResponse;
import com.huawei.hms.core.common.observer.CommonNotifierManager;
import com.huawei.hms.core.common.observer.IObserver;
import com.huawei.hms.core.service.HMSInnerService;
import com.huawei.hms.support.api.transport.IMessageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.ClientApps;
import stubs.server.RegistrationServer;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class JumpActivityTest {
    /**
     * PKG is the package for every component the tests build or register, CLIENT is the default
     * caller and matches pkg_name in header(), and BUS is the delegate name that selects the bus.
     */
    static final String PKG = "com.huawei.hwid";
    static final String CLIENT = "com.client.app";
    static final String BUS = "com.huawei.hms.core.activity.ForegroundBus";

    /**
     * Holds every controller still alive; finished() removes the ones it destroys, so tearDown
     * only destroys those left open, such as an activity still waiting for a result.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.destroy();
        }
    }

    static void idle() {
        // Runs all tasks queued on the main looper, so work the activity posts during setup, such
        // as finishing, is done before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String header(String api, String pkg) {
        // Produces the header the bus parses; tests change app_id with replace, for example
        // "10001" to "100001" or "999999", which works because "10001" appears only in the app_id
        // here.
        return "{\"api_name\":\"" + api + "\",\"pkg_name\":\"" + pkg + "\",\"app_id\":\"10001\","
            + "\"srv_name\":\"core\",\"sdk_version\":50000000,\"transaction_id\":\"t1\"}";
    }

    <T extends Activity> T start(Class<T> cls, String delegate, String caller, String header) {
        // The component is set directly on PKG, and the header extra may be null, as in the
        // Startup.Jump and unknown-delegate cases; the fixed body is later checked to reach the
        // started activity unchanged.
        Intent intent = new Intent().setClassName(PKG, cls.getName())
            .putExtra(JumpConstants.EXTRA_DELEGATE_NAME, delegate)
            .putExtra(ForegroundBus.HMS_FOREGROUND_REQ_HEADER, header)
            .putExtra(ForegroundBus.HMS_FOREGROUND_REQ_BODY, "{\"k\":1}");
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        // The calling package is set before setup because the bus compares it with pkg_name while
        // the activity starts; a null caller is one of the refused cases.
        shadowOf(c.get()).setCallingPackage(caller);
        c.setup();
        idle();
        // Once an activity has finished, it is destroyed at this point, so a later start() with
        // the bus is not refused as busy.
        finished(c);
        return c.get();
    }

    /** Destroys a finished activity as the system would (this clears the bus's busy flag). */
    void finished(ActivityController<?> c) {
        // An activity that is not finishing is left running, so a test can still deliver a result
        // to it with receiveResult.
        if (c.get().isFinishing()) {
            started.remove(c);
            c.pause().stop().destroy();
        }
    }

    static String resHeader(Activity a) {
        // Null means the activity set no result intent, as with a successful Startup.Jump.
        Intent data = shadowOf(a).getResultIntent();
        return data == null ? null : data.getStringExtra(ForegroundBus.HMS_FOREGROUND_RES_HEADER);
    }

    static String error(int code, String reason) {
        // The error header is compared as a whole string, so key order, status_code 1 and the
        // exact reason all count.
        return "{\"status_code\":1,\"error_code\":" + code + ",\"error_reason\":\"" + reason + "\"}";
    }

    @Test
    public void startupAndUnknownDelegate() {
        // Both activity classes must behave the same. Startup.Jump finishes with RESULT_OK and no
        // data, while an unknown or empty delegate name finishes with RESULT_FIRST_USER.
        for (Class<? extends Activity> cls : List.of(JumpActivity.class, UiJumpActivity.class)) {
            Activity ok = start(cls, "Startup.Jump", CLIENT, null);
            assertTrue(ok.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
            assertNull(shadowOf(ok).getResultIntent());

            Activity bad = start(cls, "no.such.Delegate", CLIENT, null);
            assertTrue(bad.isFinishing());
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(bad).getResultCode());
            Activity empty = start(cls, "", CLIENT, null);
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(empty).getResultCode());
        }
    }

    @Test
    public void busRefusesBadRequests() {
        // A header that is not JSON is refused with 907135001 and the result code equals the error
        // code, as in every bus refusal here.
        Activity a = start(JumpActivity.class, BUS, CLIENT, "{bad");
        assertEquals(907135001, shadowOf(a).getResultCode());
        assertEquals(error(907135001, "request header is invalid"), resHeader(a));

        // A caller that differs from pkg_name, or a missing caller, gets 907135000.
        a = start(JumpActivity.class, BUS, "com.other", header("test.kit.open", CLIENT));
        assertEquals(907135000, shadowOf(a).getResultCode());
        assertEquals(error(907135000, "failed to check package name"), resHeader(a));
        a = start(JumpActivity.class, BUS, null, header("test.kit.open", CLIENT));
        assertEquals(907135000, shadowOf(a).getResultCode());

        // An api_name that no activity resolves gets 907135001, and the name is appended to the
        // reason.
        a = start(JumpActivity.class, BUS, CLIENT, header("no.such.api", CLIENT));
        assertEquals(907135001, shadowOf(a).getResultCode());
        assertEquals(error(907135001, "action configure is invalid:no.such.api"), resHeader(a));
        assertTrue(a.isFinishing());

        // another installed app's activity and its metadata configure nothing here
        Bundle meta = new Bundle();
        meta.putBoolean("hms_verify_fingerprint", false);
        addServiceActivity("com.other.app", "p.OtherActivity", "test.other.open", meta);
        a = start(JumpActivity.class, BUS, CLIENT, header("test.other.open", CLIENT));
        assertEquals(error(907135001, "action configure is invalid:test.other.open"), resHeader(a));
    }

    /**
     * Registers an activity with the shadow package manager and an intent filter for the given
     * action; the bus looks up the header's api_name as that action. Only activities in PKG are
     * used, as the com.other.app case shows.
     */
    private static void addServiceActivity(String pkg, String cls, String action, Bundle meta) {
        ComponentName cn = new ComponentName(pkg, cls);
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .addActivityIfNotPresent(cn);
        // The metadata replaces whatever bundle the returned ActivityInfo already had.
        info.metaData = meta;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .addIntentFilterForActivity(cn, new android.content.IntentFilter(action));
    }

    @Test
    public void busStartsServiceActivityAndReturnsItsResult() throws Exception {
        Bundle meta = new Bundle();
        meta.putBoolean("hms_verify_fingerprint", false);
        // Registers the target that "test.kit.open" resolves to, with hms_verify_fingerprint set
        // to false.
        addServiceActivity(PKG, "p.TestKitActivity", "test.kit.open", meta);
        for (Class<? extends Activity> cls : List.of(JumpActivity.class, UiJumpActivity.class)) {
            Activity a = start(cls, BUS, CLIENT, header("test.kit.open", CLIENT));
            // The bus forwards with request code 431057 to the resolved component, copying the
            // header and body unchanged.
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(431057, next.requestCode);
            assertEquals(new ComponentName(PKG, "p.TestKitActivity"), next.intent.getComponent());
            assertEquals(header("test.kit.open", CLIENT),
                next.intent.getStringExtra(ForegroundBus.HMS_FOREGROUND_REQ_HEADER));
            assertEquals("{\"k\":1}", next.intent.getStringExtra(ForegroundBus.HMS_FOREGROUND_REQ_BODY));

            // A second request is refused with "request is processing" while the first is still
            // open, even though it comes from a new activity instance.
            Activity second = start(cls, BUS, CLIENT, header("test.kit.open", CLIENT));
            assertEquals(error(907135001, "request is processing"), resHeader(second));

            // The result extras are copied into the caller's result, the response header passes
            // through, and the bus adds HMS_FOREGROUND_RES_UI.
            Intent data = new Intent().putExtra("payload", "p")
                .putExtra(ForegroundBus.HMS_FOREGROUND_RES_HEADER, "{\"status_code\":0}");
            shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, data);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            Intent res = shadowOf(a).getResultIntent();
            assertEquals("p", res.getStringExtra("payload"));
            assertEquals("{\"status_code\":0}", resHeader(a));
            assertTrue(res.getStringExtra("HMS_FOREGROUND_RES_UI").startsWith("{\"uiDuration\":"));
            // The last entry is the first activity, a: start() already destroyed and removed the
            // refused second one. Destroying a here lets the next loop pass forward again.
            finished(started.get(started.size() - 1));
        }
    }

    /** Idles the main looper until the auth answers (on the AuthThread) have finished the activity. */
    static void awaitFinish(Activity a) throws InterruptedException {
        // Polls up to 2000 times with a 10 ms sleep, about 20 s, before the assertion fails.
        for (int i = 0; i < 2000 && !a.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void busChecksFingerprintAndPermissionThroughAuthService() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        RegistrationServer server = new RegistrationServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = ClientApps.install("com.example.app", "cafebabe0001");
            // Routes the inner-service intent to a real HMSInnerService binder, so the bus's auth
            // calls are served in-process.
            Intent intent = new Intent("com.huawei.hms.core.innerservice").setPackage(PKG);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PKG, HMSInnerService.class.getName()),
                Robolectric.buildService(HMSInnerService.class, intent).create().get().onBind(intent));

            // core.connect needs no registered activity. With app id 100001 the bus finishes with
            // RESULT_OK and only HMS_FOREGROUND_RES_UI ({"uiDuration":0}), while 999999 gets
            // 907135700.
            Activity a = start(JumpActivity.class, BUS, "com.example.app",
                header("com.huawei.hms.core.connect", "com.example.app").replace("10001", "100001"));
            awaitFinish(a);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            Bundle extras = shadowOf(a).getResultIntent().getExtras();
            assertEquals(Set.of("HMS_FOREGROUND_RES_UI"), extras.keySet());
            assertEquals("{\"uiDuration\":0}", extras.getString("HMS_FOREGROUND_RES_UI"));
            finished(started.get(started.size() - 1));

            a = start(JumpActivity.class, BUS, "com.example.app",
                header("com.huawei.hms.core.connect", "com.example.app").replace("10001", "999999"));
            awaitFinish(a);
            assertEquals(907135700, shadowOf(a).getResultCode());
            assertTrue(resHeader(a).startsWith("{\"status_code\":1,\"error_code\":907135700,\"error_reason\":"));
            finished(started.get(started.size() - 1));

            Bundle meta = new Bundle();
            meta.putString("hms_permission", "https://x/none");
            // Registers an activity whose metadata names a required permission; the bus answers
            // 6004 and never starts that activity.
            addServiceActivity(PKG, "p.PermActivity", "test.kit.perm", meta);
            a = start(JumpActivity.class, BUS, "com.example.app",
                header("test.kit.perm", "com.example.app").replace("10001", "100001"));
            awaitFinish(a);
            assertEquals(6004, shadowOf(a).getResultCode());
            assertTrue(resHeader(a).startsWith("{\"status_code\":1,\"error_code\":6004,"));
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        } finally {
            server.stop();
        }
    }

    @Test
    public void busStartsKitActivityFromRegisteredFinder() {
        // The finder answers only the action "kit.api". It returns an ActivityInfo for
        // com.kit.pkg/com.kit.Act, and getFilterIntent returns a copy of the intent marked
        // "filtered". The bus must start that copy, add the caller's package, and use request code
        // 431057.
        KitMessageFinder finder = new KitMessageFinder() {
            @Override
            public AIDLRequest<IMessageEntity> getKitReq(AIDLResponse response, Bundle bundle) {
                return null;
            }

            @Override
            public Bundle getKitActivityInfo(Intent intent) {
                if (!"kit.api".equals(intent.getAction())) {
                    return null;
                }
                ActivityInfo info = new ActivityInfo();
                info.packageName = "com.kit.pkg";
                info.name = "com.kit.Act";
                info.metaData = new Bundle();
                info.metaData.putBoolean("hms_verify_fingerprint", false);
                Bundle b = new Bundle();
                b.putParcelable(KitMessageCenter.KIT_ACTIVITY_INFO, info);
                return b;
            }

            @Override
            public Bundle getFilterIntent(Intent intent) {
                Bundle b = new Bundle();
                b.putParcelable(KitMessageCenter.KIT_INTENT, new Intent(intent).putExtra("filtered", true));
                return b;
            }
        };
        // KitMessageCenter is a shared singleton, so the finder is unregistered in finally to keep
        // it out of other tests.
        KitMessageCenter.getInstance().register(finder);
        try {
            Activity a = start(JumpActivity.class, BUS, CLIENT, header("kit.api", CLIENT));
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(431057, next.requestCode);
            assertEquals(new ComponentName("com.kit.pkg", "com.kit.Act"), next.intent.getComponent());
            assertTrue(next.intent.getBooleanExtra("filtered", false));
            assertEquals(CLIENT, next.intent.getStringExtra(KitMessageCenter.KEY_CALLER_PACKAGE_NAME));
        } finally {
            KitMessageCenter.getInstance().unregister(finder);
        }
    }

    @Test
    public void foreConnectShowsAndFinishesOn2000() throws Exception {
        // A FORE_CONNECT launch with no delegate stays open and shows one content view. During
        // setup it notifies observers with 2001, and it finishes when 2000 is notified from
        // another thread.
        final List<Integer> seen = new ArrayList<>();
        IObserver spy = seen::add;
        CommonNotifierManager.getInstance().registerObserver(spy);
        ActivityController<JumpActivity> c = Robolectric.buildActivity(JumpActivity.class,
            new Intent().setClassName(PKG, JumpConstants.JUMP_ACTIVITY_NAME).putExtra("FORE_CONNECT", true));
        started.add(c);
        c.setup();
        // Unregistering right after setup records only what setup emitted, so the list is exactly
        // [2001].
        CommonNotifierManager.getInstance().unRegisterObserver(spy);
        assertEquals(List.of(2001), seen);
        assertFalse(c.get().isFinishing());
        assertEquals(1, ((android.view.ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount());

        Thread t = new Thread(() -> CommonNotifierManager.getInstance().notifyDataChanged(2000));
        t.start();
        t.join();
        // No looper idle runs between the join and this check.
        assertTrue(c.get().isFinishing());
    }
}
