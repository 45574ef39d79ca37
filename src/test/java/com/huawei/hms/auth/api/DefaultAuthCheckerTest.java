/*
 * Checks that a request method marked with @PermissionGuard runs only once the app's stored
 * authorization grants the guarded scope. The test fetches app 100001's scope from a
 * RegistrationServer through ScopeManager, stores an authorization with no scopes and expects the
 * guarded request to fail with 6005, then stores one that holds the scope and has not expired and
 * expects onRequest to run. run() builds a GuardedRequest with a fresh session and returns
 * whatever the failure callback or onRequest wrote into a shared StringBuilder.
 */
package com.huawei.hms.auth.api;

import static org.junit.Assert.assertEquals;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.AIDLResponse;
import com.huawei.hms.core.common.message.ClientIdentity;
import com.huawei.hms.core.common.message.SessionManager;
import com.huawei.hms.core.permission.PermissionGuard;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.transport.IMessageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.RegistrationServer;

/** A @PermissionGuard on an AIDLRequest is checked through DefaultAuthChecker and ScopeManager. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAuthCheckerTest {

    @Test
    public void guardedRequestRunsOnlyWhenAuthorised() throws Exception {
        RegistrationServer server = new RegistrationServer();
        server.start();
        try {
            // The scope fetch runs off the test thread and is awaited for up to 20 seconds; it
            // must answer 0 before any authorization is written for 100001.
            assertEquals(0, (int) CompletableFuture.supplyAsync(() -> ScopeManager.getInstance()
                    .getScope("100001", true, "tx", "core.connect", "")).get(20, TimeUnit.SECONDS));
            AppAuthInfo info = new AppAuthInfo();
            info.setAppID("100001");
            assertEquals(0, ScopeManager.getInstance().updateAuthorization(info));
            // With no expiry time and no scope list set, the guard refuses the call, so only the
            // failure callback writes and onRequest never runs.
            assertEquals("failure 6005", run());
            // Expiry one minute ahead and a scope list holding exactly the guarded URL; after this
            // update the same request reaches onRequest.
            info.setExpiredTime(System.currentTimeMillis() + 60_000);
            info.setScopeList(Collections.singletonList("https://x/mcp"));
            assertEquals(0, ScopeManager.getInstance().updateAuthorization(info));
            assertEquals("onRequest", run());
        } finally {
            server.stop();
        }
    }

    private static String run() throws Exception {
        GuardedRequest request = new GuardedRequest();
        ClientIdentity identity = new ClientIdentity("100001", "com.example.app");
        // Each run registers a new session for the identity and puts its id on the identity before
        // the request uses it.
        identity.setSessionId(SessionManager.getInstance().createSession(identity).getSessionId());
        request.clientIdentity = identity;
        StringBuilder out = new StringBuilder();
        request.out = out;
        // Only failure() records anything; call and callJson return 0 silently, so success shows
        // up only through onRequest's marker.
        request.response = new AIDLResponse() {
            @Override
            public int call(IMessageEntity result) {
                return 0;
            }

            @Override
            public int callJson(ResponseEntity responseEntity) {
                return 0;
            }

            @Override
            public void failure(int errorCode) {
                out.append("failure ").append(errorCode);
            }

            @Override
            public void setSessionId(String sessionId) {
            }
        };
        // execute runs on a pool thread and is awaited for 20 seconds; a timeout fails the test
        // with a TimeoutException.
        CompletableFuture.runAsync(() -> request.execute(new ConnectInfo(), "core.test")).get(20, TimeUnit.SECONDS);
        return out.toString();
    }

    static class GuardedRequest extends AIDLRequest<ConnectInfo> {
        StringBuilder out;

        @Override
        @PermissionGuard("https://x/mcp")
        protected void onRequest(ConnectInfo request) {
            out.append("onRequest");
        }

        /**
         * Left empty because the test drives only the ConnectInfo overload.
         */
        @Override
        protected void onRequest(String jsonObject) {
        }
    }
}
