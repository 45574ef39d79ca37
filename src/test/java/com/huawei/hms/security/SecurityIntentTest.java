/*
 * Binds HMSInnerService in setUp and uses its binder two ways: directly through the
 * IInnerAIDLInvoke stub, and as the service that SecurityIntentClientImpl reaches through the
 * shadowed bindService. Callbacks append code and intent pairs to results in call order, so each
 * test reads them by index. The last test swaps in a binder whose transact always throws
 * DeadObjectException to check the client's answers when the service is dead.
 */
package com.huawei.hms.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.hms.core.aidl.IInnerAIDLCallback;
import com.huawei.hms.core.aidl.IInnerAIDLInvoke;
import com.huawei.hms.core.service.HMSInnerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** One-time intent tokens through the inner service, server and client side. */
@RunWith(RobolectricTestRunner.class)
public class SecurityIntentTest {
    /**
     * The extra key under which an issued token travels.
     */
    private static final String TOKEN = "intent.extra.hms.security.INTENT_TOKEN";

    /**
     * Every callback appends here, so an entry's index is its position among all callbacks in the
     * test.
     */
    private final List<Object[]> results = new ArrayList<>();

    private final SecurityIntentCallback callback = (code, intent) -> results.add(new Object[] {code, intent});

    private IBinder binder;

    @Before
    public void setUp() {
        Intent intent = new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid");
        // Creates the service and keeps the binder it returns. The server-side test calls it
        // directly and the second client test routes bindService to it.
        binder = Robolectric.buildService(HMSInnerService.class, intent).create().get().onBind(intent);
    }

    @Test
    public void serverTokensAreOneTimeAndExpire() throws Exception {
        IInnerAIDLInvoke service = IInnerAIDLInvoke.Stub.asInterface(binder);
        List<Intent> intents = new ArrayList<>();
        // Records each answer in both results and intents, so the two lists stay index-aligned.
        IInnerAIDLCallback cb = new IInnerAIDLCallback.Stub() {
            @Override
            public void intentCallback(int retCode, Intent intent) {
                results.add(new Object[] {retCode, intent});
                intents.add(intent);
            }

            @Override
            public void innerCallback(String resultJson) {
            }
        };
        // newIntent with 60 issues an intent carrying a token. checkAndRemove accepts it once and
        // rejects the same token afterwards.
        service.newIntent(60, cb);
        Intent issued = intents.get(0);
        assertNotNull(issued.getStringExtra(TOKEN));
        assertTrue(service.checkAndRemove(issued));
        assertFalse(service.checkAndRemove(issued));

        // fromIntent stores the given intent under a new token. An intent holding only that token
        // is exchanged by getAndRemove for the stored one with its extras and code 0. A second
        // exchange gives 907135001 and a null intent.
        service.fromIntent(new Intent().putExtra("kept", "yes"), 60, cb);
        Intent copy = new Intent().putExtra(TOKEN, intents.get(1).getStringExtra(TOKEN));
        service.getAndRemove(copy, cb);
        assertEquals(0, results.get(2)[0]);
        assertEquals("yes", intents.get(2).getStringExtra("kept"));
        service.getAndRemove(copy, cb);
        assertEquals(907135001, results.get(3)[0]);
        assertNull(intents.get(3));

        // Issued with 0, the token is rejected after the 1.1 second wait.
        service.newIntent(0, cb);
        Thread.sleep(1100);
        assertFalse(service.checkAndRemove(intents.get(4)));
    }

    @Test
    public void clientPassesCallsOnOnceConnected() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityIntentClientImpl client = new SecurityIntentClientImpl(app);
        // Before innerConnect, the client answers 907135001 at once and checkAndRemove returns
        // false.
        client.newIntent(60, callback);
        assertEquals(907135001, results.get(0)[0]);
        assertFalse(client.checkAndRemove(new Intent()));

        // Routes the client's bind intent to the live service binder. Idling the main looper
        // delivers the connection, and the connect callback runs once.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid"),
            new ComponentName("com.huawei.hwid", HMSInnerService.class.getName()), binder);
        List<String> connected = new ArrayList<>();
        client.innerConnect(() -> connected.add("yes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connected.size());

        // Once connected, calls pass through to the service and behave as on the server side.
        client.newIntent(60, callback);
        assertEquals(0, results.get(1)[0]);
        Intent issued = (Intent) results.get(1)[1];
        assertTrue(client.checkAndRemove(issued));
        assertFalse(client.checkAndRemove(issued));

        // IntentResponse builds an intent for JumpActivity in the hwid package that already
        // carries a token, so the connected client accepts it.
        IntentResponse response = new IntentResponse("com.huawei.hms.core.activity.JumpActivity");
        Intent out = response.getOutIntent();
        assertEquals(new ComponentName("com.huawei.hwid", "com.huawei.hms.core.activity.JumpActivity"),
            out.getComponent());
        assertEquals(out, response.getIntentResp().getIntent());
        assertTrue(client.checkAndRemove(out));
        client.innerDisConnect();
    }

    @Test
    public void clientAnswersWhenTheServiceDies() {
        Application app = RuntimeEnvironment.getApplication();
        // A proxy binder whose transact throws DeadObjectException while every other method
        // returns null.
        IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
            new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
                if (method.getName().equals("transact")) {
                    throw new DeadObjectException();
                }
                return null;
            });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid"),
            new ComponentName("com.huawei.hwid", HMSInnerService.class.getName()), dead);
        SecurityIntentClientImpl client = new SecurityIntentClientImpl(app);
        client.innerConnect(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three calls fails on the dead binder and is answered through the callback
        // with 907135001, which gives exactly three results.
        client.newIntent(60, callback);
        client.fromIntent(new Intent(), 60, callback);
        client.getAndRemove(new Intent(), callback);
        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertEquals(907135001, result[0]);
        }
    }
}
