/*
 * Tests InnerServiceClientImpl, which binds HMSInnerService through the inner-service intent and
 * runs the callback given to innerConnect once connected. It passes JSON calls through invoke and
 * reports bind failures to a listener. Replies are read as header.auth_rtnCode, and failure codes
 * are collected in order.
 */
package com.huawei.hms.core.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.hms.core.service.HMSInnerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The inner client binds HMSInnerService and passes auth calls on. */
@RunWith(RobolectricTestRunner.class)
public class InnerServiceClientImplTest {
    /**
     * A clear-auth-info request. A connected service answers it with 907135000, and an unconnected
     * client answers with 907135001.
     */
    private static final String CLEAR = "{\"header\":{\"uri_name\":\"auth.clearAuthInfo\"},\"body\":{\"app_id\":\"\"}}";

    @Test
    public void invokesOnceBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> replies = new ArrayList<>();
        List<Integer> failures = new ArrayList<>();
        InnerServiceClientImpl client = new InnerServiceClientImpl(app);
        client.setBindFailedListener(result -> failures.add(result.getErrorCode()));
        // Before any connect, invoke answers right away with 907135001.
        client.invoke(CLEAR, replies::add);
        assertEquals(907135001, code(replies.get(0)));

        // No service is registered for the intent yet, so the bind fails and the listener gets 5
        // once the looper runs.
        client.innerConnect(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) failures.get(0));

        Intent intent = new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            new ComponentName("com.huawei.hwid", HMSInnerService.class.getName()),
            Robolectric.buildService(HMSInnerService.class, intent).create().get().onBind(intent));
        // invoke is called inside the connect callback, so it runs only after binding and reaches
        // the service. A successful bind adds nothing to failures.
        client.innerConnect(() -> client.invoke(CLEAR, replies::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(907135000, code(replies.get(1)));
        assertEquals(1, failures.size());
    }

    @Test
    public void failuresReachTheCallerOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> replies = new ArrayList<>();
        List<Integer> failures = new ArrayList<>();
        ComponentName name = new ComponentName("com.huawei.hwid", HMSInnerService.class.getName());
        Intent intent = new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid");
        // bindService reports success but never connects. After 3 s of idling, the listener gets
        // 10; onServiceConnected is then called by hand and the queued callback runs.
        InnerServiceClientImpl late = new InnerServiceClientImpl(new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                return true; // the service connects only when the test says so
            }
        });
        late.setBindFailedListener(result -> failures.add(result.getErrorCode()));
        late.innerConnect(() -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        late.innerConnect(() -> late.invoke(CLEAR, replies::add));
        late.onServiceConnected(name,
            Robolectric.buildService(HMSInnerService.class, intent).create().get().onBind(intent));
        assertEquals(907135000, code(replies.get(0)));

        // A binder whose transact throws DeadObjectException and whose other methods return null;
        // invoke over it answers 907135001 and adds no failure.
        IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
            new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
                if (method.getName().equals("transact")) {
                    throw new DeadObjectException();
                }
                return null;
            });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, dead);
        InnerServiceClientImpl client = new InnerServiceClientImpl(app);
        client.setBindFailedListener(result -> failures.add(result.getErrorCode()));
        client.innerConnect(() -> client.invoke(CLEAR, replies::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(907135001, code(replies.get(1)));

        // Once the action cannot be bound, the listener gets 5. The final list [10, 5] shows that
        // each failure reached the caller exactly once and the dead binder reported none.
        shadowOf(app).declareActionUnbindable(intent.getAction());
        client.innerConnect(() -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(10, 5), failures);
    }

    private static int code(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("header").getInt("auth_rtnCode");
    }
}
