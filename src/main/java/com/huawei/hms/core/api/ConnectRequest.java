/*
 * Creates a client session after two checks: the caller's package name must pass PackageUtils, and
 * its certificate fingerprint must pass ScopeManager. A request flagged as a sub-app must also
 * hold the MCP permission under the caller's app ID and pass a scope lookup for the sub-app ID;
 * the session is then created under the sub-app ID. The typed entry point runs everything after
 * the package check on the shared ConnectThread executor and replies with response.call or
 * response.failure. The JSON entry point runs on the calling thread and always replies through
 * response.callJson, with the error code placed in StatusInfo.
 */
package com.huawei.hms.core.api;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.bridge.JsonUtil;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.Session;
import com.huawei.hms.core.common.message.SessionManager;
import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectResp;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConnectRequest
 */
public class ConnectRequest extends AIDLRequest<ConnectInfo> {
    private static final String TAG = "ConnectRequest";

    /**
     * Permission checked against the caller's own app ID before a sub-app connection is allowed.
     */
    private static final String PERMISSION_MCP = "com.huawei.android.hms.common.supportMCP";

    @Override
    public void onRequest(final ConnectInfo request) {
        // Runs on the calling thread, so an illegal caller is rejected before any work is queued;
        // only the fingerprint and later steps are deferred.
        if (!PackageUtils.verifyCallingPackageName(clientIdentity.getPackageName())) {
            response.failure(907135000);
            HMSLog.e(TAG, "RequestHeader is invalid, illegal packageName.");
            return;
        }

        // Hands off to the connect executor, so this method returns before any reply is sent; the
        // answer is delivered later from the executor's thread.
        ConnectThread.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                checkCallingApp(request);
            }
        });
    }

    private void checkCallingApp(ConnectInfo request) {
        // Any nonzero code from the fingerprint check is forwarded unchanged to the client as the
        // failure code.
        int errorCode = ScopeManager.getInstance().checkCertFingerprint(clientIdentity.getAppID(),
            clientIdentity.getPackageName(), clientIdentity.getTransactionId(), clientIdentity.getUri());
        if(errorCode != 0) {
            response.failure(errorCode);
            HMSLog.e(TAG, "Failed to check fingerprint, errorCode: " + errorCode);
            return;
        }
        if (!request.isSubApp()) {
            // An ordinary app gets a session for the unchanged clientIdentity, and that session's
            // ID is returned in ConnectResp.
            Session session = SessionManager.getInstance().createSession(clientIdentity);
            response.call(new ConnectResp(session.getSessionId()));
            return;
        }
        handleSubApp(request);
    }

    @Override
    public void onRequest(String request) throws JSONException {
        // Parsed before any check, but the result is consulted only after both the package and
        // fingerprint checks succeed.
        ConnectInfo connectInfo = (ConnectInfo) JsonUtil.jsonToEntity(request, new ConnectInfo());

        if (!PackageUtils.verifyCallingPackageName(clientIdentity.getPackageName())) {
            // Failure replies carry an empty JSON object as the body and the error code as
            // StatusInfo's second argument.
            ResponseEntity responseEntity = new ResponseEntity(new JSONObject().toString(),
                new StatusInfo(0, 907135000, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "RequestHeader is invalid, illegal packageName.");
            return;
        }

            int errorCode = ScopeManager.getInstance().checkCertFingerprint(clientIdentity.getAppID(),
                clientIdentity.getPackageName(), clientIdentity.getTransactionId(), clientIdentity.getUri());
        if(errorCode != 0) {
            ResponseEntity responseEntity =
                new ResponseEntity(new JSONObject().toString(), new StatusInfo(0, errorCode, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "Failed to check fingerprint, errorCode: " + errorCode);
            return;
        }

        if (!connectInfo.isSubApp()) {
            Session session = SessionManager.getInstance().createSession(clientIdentity);
            callResp(session);
            return;
        }
        handleSubApp(connectInfo.getSubAppID());
    }

    private void callResp(Session session) {
        // Success reply: the serialized ConnectResp holding the new session ID, with error code 0
        // in StatusInfo.
        String result = JsonUtil.createJsonString(new ConnectResp(session.getSessionId()));
        StatusInfo statusInfo = new StatusInfo(0, 0, "", "");

        ResponseEntity responseEntity = new ResponseEntity(result, statusInfo);

        response.callJson(responseEntity);
    }

    /**
     * Sub-app flow for the typed path. The permission check uses the caller's own app ID, and
     * clientIdentity is switched to the sub-app ID only after both checks pass.
     */
    private void handleSubApp(ConnectInfo request) {
        int errorCode = ScopeManager.getInstance().checkPermission(clientIdentity.getAppID(), PERMISSION_MCP,
                clientIdentity.getTransactionId(), clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            response.failure(errorCode);
            HMSLog.e(TAG, "Failed to check permission, errorCode: " + errorCode);
            return;
        }
        // Scope lookup for the sub-app ID with the second argument set to true; a nonzero code
        // aborts before clientIdentity is altered.
        errorCode = ScopeManager.getInstance().getScope(request.getSubAppID(), true, clientIdentity.getTransactionId(),
            clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            response.failure(errorCode);
            HMSLog.e(TAG, "Failed to get sub-app scopes, errorCode: " + errorCode);
            return;
        }
        // Overwrites the app ID on the shared clientIdentity before the session is created. The
        // session, and anything that later reads clientIdentity, therefore refers to the sub-app
        // rather than the calling app.
        clientIdentity.setAppID(request.getSubAppID());
        Session session = SessionManager.getInstance().createSession(clientIdentity);
        response.call(new ConnectResp(session.getSessionId()));
    }

    /**
     * JSON-path twin of the typed sub-app handler: same two checks and app ID switch, but every
     * outcome is sent through response.callJson.
     */
    private void handleSubApp(String subAppID) {
        int errorCode = ScopeManager.getInstance().checkPermission(clientIdentity.getAppID(), PERMISSION_MCP,
                clientIdentity.getTransactionId(), clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            ResponseEntity responseEntity =
                new ResponseEntity(new JSONObject().toString(), new StatusInfo(0, errorCode, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "Failed to check permission, errorCode: " + errorCode);
            return;
        }
        errorCode = ScopeManager.getInstance().getScope(subAppID, true, clientIdentity.getTransactionId(),
            clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            ResponseEntity responseEntity =
                new ResponseEntity(new JSONObject().toString(), new StatusInfo(0, errorCode, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "Failed to get sub-app scopes, errorCode: " + errorCode);
            return;
        }
        clientIdentity.setAppID(subAppID);
        Session session = SessionManager.getInstance().createSession(clientIdentity);
        callResp(session);
    }

    /**
     * Check whether the current session is available.
     *
     * @return failed -1||success 0, default return success 0.
     */
    @Override
    public int checkSession() {
        return 0;
    }
}
