/*
 * Drives the auth.* messages through HMSInnerService's binder interface, with a RegistrationServer
 * running for each test and two client packages installed with different fingerprints. call()
 * wraps a body fragment into a JSON request with a header naming the uri, invoke() sends it
 * through innerInvoke on a background thread and waits for the callback's reply, and code() reads
 * auth_rtnCode from the reply header. The main test walks app 100001 through steps whose order
 * matters: clear, fingerprint checks, permission checks before and after updateAuthorization, an
 * expired authorization, a second clear, and scope fetches for a known and an unknown app.
 */
package com.huawei.hms.auth.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.hms.core.aidl.IInnerAIDLCallback;
import com.huawei.hms.core.aidl.IInnerAIDLInvoke;
import com.huawei.hms.core.service.HMSInnerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ClientApps;
import stubs.server.RegistrationServer;

/** The six auth.* messages through the bound HMSInnerService, against the registration stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InnerAuthServiceTest {
    private final RegistrationServer server = new RegistrationServer();
    private IInnerAIDLInvoke service;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The two packages get different fingerprints, so the same app id checks out for one
        // package and fails for the other.
        ClientApps.install("com.example.app", "cafebabe0001");
        ClientApps.install("com.other.app", "0badcafe");
        Intent intent = new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid");
        HMSInnerService svc = Robolectric.buildService(HMSInnerService.class, intent).create().get();
        // The service is bound as a client would bind it, and Stub.asInterface turns the returned
        // binder into the typed interface used by invoke().
        service = IInnerAIDLInvoke.Stub.asInterface(svc.onBind(intent));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answersTheSixAuthMessages() throws Exception {
        // Its reply is not checked; it only puts the app's entry in a known state before the
        // checks.
        call("auth.clearAuthInfo", "\"app_id\":\"100001\",\"auth_clear_type\":1");
        assertEquals(0, code(call("auth.checkFingerprint", "\"app_id\":\"100001\",\"pm_pkg_name\":\"com.example.app\"")));
        JSONObject mismatch = call("auth.checkFingerprint", "\"app_id\":\"100001\",\"pm_pkg_name\":\"com.other.app\"");
        assertEquals(907135702, code(mismatch));
        assertEquals("Failed to check the Fingerprint, appID: 100001, packageName: com.other.app",
                mismatch.getJSONObject("header").getString("auth_errReason"));

        // With check_expiredTime_Flag set to 1 and nothing authorized yet the answer is 6005;
        // without the flag, a permission outside the scope list answers 6004.
        String check = "\"app_id\":\"100001\",\"permission\":\"https://x/mcp\",\"check_expiredTime_Flag\":1";
        assertEquals(6005, code(call("auth.checkPermission", check)));
        assertEquals(6004, code(call("auth.checkPermission", "\"app_id\":\"100001\",\"permission\":\"https://x/other\"")));

        // getAuthInfo must give back the token, this exact millisecond expiry and the single scope
        // stored by update().
        long hourLater = System.currentTimeMillis() + 3600_000;
        assertEquals(0, code(update(hourLater)));
        assertEquals(0, code(call("auth.checkPermission", check)));
        JSONObject info = new JSONObject(call("auth.getAuthInfo", "\"app_id\":\"100001\"")
                .getJSONObject("body").getString("auth_auth_info"));
        assertEquals("AT-1", info.getString("access_token"));
        assertEquals(hourLater, info.getLong("expired_time"));
        assertEquals("https://x/mcp", info.getJSONArray("scope_list").getString(0));

        // An expiry 1 ms in the past makes the flagged check answer 6006, while the same check
        // with the flag at 0 still passes, so the flag alone decides whether expiry is looked at.
        assertEquals(0, code(update(System.currentTimeMillis() - 1)));
        assertEquals(6006, code(call("auth.checkPermission", check)));
        assertEquals(0, code(call("auth.checkPermission",
                "\"app_id\":\"100001\",\"permission\":\"https://x/mcp\",\"check_expiredTime_Flag\":0")));

        // Clear type 0 drops the token and empties the scope list, and the flagged check falls
        // back to 6005.
        assertEquals(0, code(call("auth.clearAuthInfo", "\"app_id\":\"100001\",\"auth_clear_type\":0")));
        info = new JSONObject(call("auth.getAuthInfo", "\"app_id\":\"100001\"")
                .getJSONObject("body").getString("auth_auth_info"));
        assertFalse(info.has("access_token"));
        assertEquals(0, info.getJSONArray("scope_list").length());
        assertEquals(6005, code(call("auth.checkPermission", check)));

        assertEquals(0, code(call("auth.getScopeFromGW", "\"app_id\":\"100001\"")));
        // A scope fetch for the unknown app 999999 answers 907135700, and getAuthInfo for it
        // answers 6002.
        assertEquals(907135700, code(call("auth.getScopeFromGW", "\"app_id\":\"999999\"")));
        assertEquals(6002, code(call("auth.getAuthInfo", "\"app_id\":\"999999\"")));
    }

    @Test
    public void malformedRequestsAnswerParamError() throws Exception {
        // Each of these four handlers must reject a body that is a broken JSON string instead of
        // an object with 907135000.
        String[] uris = {"auth.checkFingerprint", "auth.checkPermission", "auth.updateAuthorization",
                "auth.clearAuthInfo"};
        for (String uri : uris) {
            JSONObject resp = invoke("{\"header\":{\"uri_name\":\"" + uri + "\"},\"body\":\"{not json\"}");
            assertEquals(uri, 907135000, code(resp));
        }
    }

    private JSONObject update(long expiredTime) throws Exception {
        String authInfo = new JSONObject().put("app_id", "100001").put("access_token", "AT-1")
                .put("expired_time", expiredTime).put("scope_list", new org.json.JSONArray().put("https://x/mcp"))
                .toString();
        // The auth info travels as a JSON string nested in the body, so it is quoted here, and
        // getAuthInfo returns it the same way, which is why the test parses auth_auth_info a
        // second time.
        return call("auth.updateAuthorization", "\"auth_auth_info\":" + JSONObject.quote(authInfo));
    }

    private JSONObject call(String uri, String body) throws Exception {
        // The body fragment is pasted between braces, so callers pass key-value pairs without the
        // outer braces.
        return invoke("{\"header\":{\"uri_name\":\"" + uri + "\"},\"body\":{" + body + "}}");
    }

    /** Calls the binder off the main thread, as a client's binder call arrives. */
    private JSONObject invoke(String json) throws Exception {
        // The reply may arrive on any thread; the blocking queue hands it to the waiting test
        // thread.
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        IInnerAIDLCallback callback = new IInnerAIDLCallback.Stub() {
            @Override
            public void innerCallback(String resultJson) {
                replies.add(resultJson);
            }

            @Override
            public void intentCallback(int retCode, Intent intent) {
            }
        };
        CompletableFuture.runAsync(() -> {
            try {
                service.innerInvoke(json, callback);
            } catch (Exception e) {
                // A binder exception becomes a reply with no header, so the wait ends and code()
                // on it then throws.
                replies.add("{\"error\":\"" + e + "\"}");
            }
        });
        // A null after 20 seconds means no callback came, and the assertion names the request that
        // went unanswered.
        String reply = replies.poll(20, TimeUnit.SECONDS);
        assertTrue("no reply to " + json, reply != null);
        return new JSONObject(reply);
    }

    private static int code(JSONObject resp) throws Exception {
        return resp.getJSONObject("header").getInt("auth_rtnCode");
    }
}
