/*
 * Drives MainActivity end to end under Robolectric against a local PayServer. Each case binds
 * HuaweiPayService as a caller whose uid is mapped to com.huawei.hwid, calls pay with a request
 * map, and starts the activity from the saved intent of the returned PendingIntent. Account state
 * is written to shared preferences first. The main looper is then idled in short steps until a
 * button shows or the screen finishes. Every case here finishes with RESULT_CANCELED, and the
 * returnCode extra tells the outcomes apart, while the server's request log shows whether /pay was
 * called.
 */
package com.huawei.vrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.hmscore.R;
import com.huawei.pay.vrpay.HuaweiPayService;
import com.huawei.pay.vrpay.IHuaweiPayService;
import com.huawei.pay.vrpay.VRPayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.pay.internal.FreshProcess;
import app.pay.internal.InitCache;
import app.pay.internal.WalletPrefs;
import stubs.server.PayServer;

/** The pay screen, started from the service's PendingIntent, runs the pay stages to a result. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final PayServer server = new PayServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Routes the pay service root to the local server for each test; tearDown clears it again.
        System.setProperty("grs.route.com.huawei.cloud.pay.ROOT", server.start());
        app = RuntimeEnvironment.getApplication();
        FreshProcess.use(app);
        // a normal permission: Android grants it at install time, Robolectric only on request
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("grs.route.com.huawei.cloud.pay.ROOT");
    }

    /**
     * Goes through the AIDL binder the way a client would: the calling uid, 4711, is the one
     * mapped to com.huawei.hwid just before the call. The saved intent of the returned
     * PendingIntent is what the activity is built with.
     */
    private Intent payIntent(String appPid, String sign) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("appPid", appPid);
        map.put("applicationID", "10086");
        map.put("amount", "1.00");
        map.put("requestInfoProductName", "VR scene");
        map.put("sign", sign);
        shadowOf(app.getPackageManager()).setPackagesForUid(4711, "com.huawei.hwid");
        IHuaweiPayService.Stub binder = (IHuaweiPayService.Stub) Robolectric.setupService(HuaweiPayService.class)
                .onBind(new Intent());
        ShadowBinder.setCallingUid(4711);
        VRPayResult result = binder.pay(map);
        return shadowOf(result.getPendingIntent()).getSavedIntent();
    }

    /**
     * Uses commit() rather than apply() so the values are on disk before the activity reads them.
     * An empty userId gives the signed-out outcome (30002 below).
     */
    private void account(String userId, boolean agreed) {
        app.getSharedPreferences("hwpay_account", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("serviceCountryCode", "CN").commit();
        WalletPrefs.getInstance(app).sp.edit().putBoolean("is_accept_pay_agreement", agreed).commit();
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks, for at most 500 rounds (about ten
     * seconds), so that results posted from background work get handled; fails if the condition
     * never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the activity is finishing, then returns its returnCode extra after checking that
     * the result code is RESULT_CANCELED.
     */
    private static String finish(Activity activity) throws InterruptedException {
        await(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("returnCode");
    }

    @Test
    public void signedInWithAcceptedAgreementAndValidSignEndsUnpaid() throws Exception {
        // Starts with the agreement not accepted, so the agree button shows and clicking it must
        // store true.
        account("u-pay", false);
        Intent intent = payIntent("vr-1", "merchant-sign");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View agree = activity.findViewById(R.id.hwpay_vr_agree);
        await(() -> agree.getVisibility() == View.VISIBLE);
        agree.performClick();
        View pay = activity.findViewById(R.id.hwpay_vr_pay);
        await(pay::isEnabled);
        assertTrue(WalletPrefs.getInstance(app).sp.getBoolean("is_accept_pay_agreement", false));
        assertEquals("Product: VR scene", ((TextView) activity.findViewById(R.id.hwpay_vr_product)).getText().toString());
        assertEquals("Amount: 1.00", ((TextView) activity.findViewById(R.id.hwpay_vr_amount)).getText().toString());
        pay.performClick();

        // Both /pay and /payResult are called on the server, yet this case ends with 30006 and
        // RESULT_CANCELED.
        assertEquals("30006", finish(activity));
        assertEquals("vr-1", shadowOf(activity).getResultIntent().getStringExtra("requestId"));
        // The finished request is no longer found in InitCache under its appPid.
        assertNull(InitCache.findRequestInfo("vr-1"));
        assertTrue(server.requests.contains("/pay"));
        assertTrue(server.requests.contains("/payResult"));
    }

    @Test
    public void declinedSignedOutEmptySignOrUnknownIdEndWithTheirCodes() throws Exception {
        // Declined: the agreement is not accepted, and clicking decline gives 30000.
        account("u-pay", false);
        MainActivity declined = Robolectric.buildActivity(MainActivity.class, payIntent("vr-2", "s")).setup().get();
        View decline = declined.findViewById(R.id.hwpay_vr_decline);
        await(() -> decline.getVisibility() == View.VISIBLE);
        decline.performClick();
        assertEquals("30000", finish(declined));

        // Signed out with the agreement already accepted gives 30002, with no click needed.
        account("", true);
        assertEquals("30002", finish(Robolectric.buildActivity(MainActivity.class, payIntent("vr-3", "s")).setup().get()));

        account("u-pay", true);
        assertEquals("40001", finish(Robolectric.buildActivity(MainActivity.class, payIntent("vr-4", "")).setup().get()));

        // This intent skips the service, so its app id was never registered and the screen ends
        // with 30001.
        Intent unknown = new Intent(app, MainActivity.class).putExtra("intent_request_appid", "nope");
        assertEquals("30001", finish(Robolectric.buildActivity(MainActivity.class, unknown).setup().get()));
        // None of these four cases reaches /pay.
        assertTrue(!server.requests.contains("/pay"));
    }
}
