/*
 * Calls HuaweiPayService's binder with a raw transact, with calling uid 4711 mapped to a chosen
 * package, and decodes the VRPayResult from the reply. An allowed caller gets return string "0", a
 * PendingIntent to MainActivity, and a RequestInfo cached under appPid. Another caller, an empty
 * map, or a map without appPid gets "30001" and nothing cached. A later sign answer with a product
 * price is expected to leave the gift amount deducted from the cached amount.
 */
package com.huawei.pay.vrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.pay.model.RequestInfo;
import com.huawei.vrpay.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.HashMap;
import java.util.Map;

import app.pay.internal.DeveloperSignHelper;
import app.pay.internal.DeveloperSignResponse;
import app.pay.internal.InitCache;
import app.pay.internal.ProductInfo;
import app.pay.internal.SignResponseCallback;

/** The pay binder checks its caller and the map, caches the request and hands out the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPayServiceTest {
    static VRPayResult pay(String callerPackage, Map<String, Object> map) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager reports callerPackage for uid 4711, so the service's caller check
        // sees that package.
        shadowOf(app.getPackageManager()).setPackagesForUid(4711, callerPackage);
        IBinder binder = Robolectric.setupService(HuaweiPayService.class).onBind(new Intent());
        // Inside transact, Binder.getCallingUid now returns 4711.
        ShadowBinder.setCallingUid(4711);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token has to match the descriptor the binder stub checks, and it goes
        // before the map, as the AIDL layout requires.
        data.writeInterfaceToken("com.huawei.pay.vrpay.IHuaweiPayService");
        data.writeMap(map);
        binder.transact(IHuaweiPayService.TRANSACTION_pay, data, reply, 0);
        // The reply is rewound before reading. readException rethrows anything the service
        // reported, and a leading int of 0 means a null result.
        reply.setDataPosition(0);
        reply.readException();
        return reply.readInt() == 0 ? null : VRPayResult.CREATOR.createFromParcel(reply);
    }

    @Test
    public void allowedCallerGetsPendingIntentToPayScreen() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("appPid", "req-1");
        map.put("amount", "1.00");
        map.put("sdkChannel", 1);
        VRPayResult result = pay("com.huawei.hwid", map);

        assertEquals("0", result.getReturnString());
        Intent intent = shadowOf(result.getPendingIntent()).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("req-1", intent.getStringExtra("intent_request_appid"));
        // The request is cached under its appPid. Keys absent from the map keep their defaults,
        // sign type "RSA" and the AIDL pay stage.
        RequestInfo info = InitCache.findRequestInfo("req-1");
        assertEquals("1.00", info.getAmount());
        // keys the map lacks keep their defaults
        assertEquals("RSA", info.getSignType());
        assertEquals(RequestInfo.PAY_STAGE_AIDL, info.getPayStage());
    }

    @Test
    public void otherCallerEmptyMapOrEmptyAppPidGet30001() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("appPid", "req-2");
        VRPayResult other = pay("com.example.other", map);
        assertEquals("30001", other.getReturnString());
        assertNull(other.getPendingIntent());
        // A rejected request leaves no cache entry behind.
        assertNull(InitCache.findRequestInfo("req-2"));

        // Both the empty map and the map without appPid are refused with 30001.
        assertEquals("30001", pay("com.huawei.hms", new HashMap<>()).getReturnString());
        Map<String, Object> noPid = new HashMap<>();
        noPid.put("amount", "2.00");
        assertEquals("30001", pay("com.huawei.hms", noPid).getReturnString());
    }

    @Test
    public void signAnswerWithProductKeepsGiftDeducted() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("appPid", "req-3");
        map.put("amount", "10.00");
        map.put("inGftAmt", 300L);
        pay("com.huawei.hwid", map);
        DeveloperSignResponse answer = new DeveloperSignResponse() {
            @Override
            public String getReturnCode() {
                return "0";
            }
        };
        answer.productInfo = new ProductInfo();
        // The expected amount of 7.00 is 1000 minus the 300 gift, which is 700, read as hundredths
        // with two decimals.
        answer.productInfo.price = 1000;
        // The callback is built with null for its first two arguments and no-op sign callbacks.
        // onResponse is fed the answer directly, so only its effect on the cached request is
        // checked.
        new SignResponseCallback(null, null, "req-3", new DeveloperSignHelper.SignCallback() {
            public void onSignFailed(String returnCode) {
            }

            public void onSignSuccess() {
            }
        }).onResponse(answer);
        assertEquals("7.00", InitCache.findRequestInfo("req-3").getAmount());
    }
}
