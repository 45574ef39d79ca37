/*
 * Runs AuthService against a real HMSInnerService binder that Robolectric hands out for the
 * inner-service intent, and then against no binder at all. The first test starts a
 * RegistrationServer stub, installs a client package through ClientApps, and checks the return
 * codes of the fingerprint, permission, query and scope calls. The second test registers no
 * binding, and each call answers code 5. Every call goes through await, which supplies a callback
 * and idles the main looper until an answer is queued.
 */
package com.huawei.hms.support.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.auth.message.AuthRespCallback;
import com.huawei.hms.core.service.HMSInnerService;
import com.huawei.hms.support.api.entity.auth.AppFingerprint;
import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.BaseAuthResp;
import com.huawei.hms.support.api.entity.auth.CheckPermissionRequ;
import com.huawei.hms.support.api.entity.auth.QueryAuthResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.ClientApps;
import stubs.server.RegistrationServer;

/** AuthService binds the inner service and hands each answer to its callback. */
@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    /**
     * bindService only reaches the inner service for an intent with this action and the package
     * com.huawei.hwid, because that pair is what gets registered below.
     */
    private static final String ACTION = "com.huawei.hms.core.innerservice";

    @Test
    public void answersThroughTheBoundInnerService() throws Exception {
        RegistrationServer server = new RegistrationServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The package named in the later fingerprint request is installed first, so the check
            // has an installed app to look at.
            ClientApps.install("com.example.app", "cafebabe0001");
            Intent intent = new Intent(ACTION).setPackage("com.huawei.hwid");
            // The binder from onBind of a freshly created HMSInnerService is registered for the
            // intent. A bindService call with an equal intent then connects to that binder
            // in-process.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName("com.huawei.hwid", HMSInnerService.class.getName()),
                    Robolectric.buildService(HMSInnerService.class, intent).create().get().onBind(intent));

            AuthService service = new AuthService();
            // App id "100001" with the installed package is expected to answer 0.
            assertEquals(0, ((AuthResp) await(cb -> service.checkFingerprint(
                    new AppFingerprint("100001", "com.example.app"), cb))).getRtnCode());
            // A permission URL for which nothing is granted is expected to answer 6004, not 0.
            assertEquals(6004, ((AuthResp) await(cb -> service.checkPermission(
                    new CheckPermissionRequ("100001", "https://x/none"), cb))).getRtnCode());
            QueryAuthResp query = (QueryAuthResp) await(cb -> service.queryAuthInfo("100001", cb));
            assertEquals(0, query.getRtnCode());
            assertEquals("100001", query.getAuthInfo().getAppID());
            // An app id that was never registered, "999999", is expected to answer 907135700.
            assertEquals(907135700, ((AuthResp) await(cb -> service.getScopeFromGW("999999", cb))).getRtnCode());
        } finally {
            // Stopping the server in finally keeps it from outliving a test whose assertion
            // failed.
            server.stop();
        }
    }

    @Test
    public void withoutABinderEveryCallAnswersBindFailure() throws Exception {
        AuthService service = new AuthService();
        // With no binding available, the AuthResp call and the QueryAuthResp call both answer 5.
        assertEquals(5, ((AuthResp) await(cb -> service.checkFingerprint(
                new AppFingerprint("100001", "com.example.app"), cb))).getRtnCode());
        assertEquals(5, ((QueryAuthResp) await(cb -> service.queryAuthInfo("100001", cb))).getRtnCode());
    }

    /** Runs the call and idles the main looper (binding, timeouts) until the callback answers. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BaseAuthResp await(Consumer<AuthRespCallback> call) throws Exception {
        // The answers go into a blocking queue because the callback may run on a thread other than
        // the test thread.
        BlockingQueue<BaseAuthResp> answers = new LinkedBlockingQueue<>();
        call.accept(new AuthRespCallback() {
            @Override
            public void onResult(BaseAuthResp resp) {
                answers.add(resp);
            }
        });
        BaseAuthResp resp = null;
        // Each round idles the main looper, so binding and timeout messages can run, and then
        // polls for 10 ms. That gives up to 2000 rounds, about 20 seconds. If nothing arrives,
        // assertNotNull fails the test instead of returning null to a cast.
        for (int i = 0; i < 2000 && resp == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            resp = answers.poll(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull(resp);
        return resp;
    }
}
