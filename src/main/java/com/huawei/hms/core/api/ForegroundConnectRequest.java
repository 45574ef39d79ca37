/*
 * Runs the same connect checks as the background connect flow, but first brings a translucent
 * activity to the foreground. It then blocks until that activity reports being shown or three
 * seconds pass. The activity signals through CommonNotifierManager, and the registered observer
 * turns the signal into a latch count-down. Each path that sends a reply first calls
 * finishObserver, which tells the activity the connect call is done and unregisters the observer.
 * All work runs on the calling thread; the typed entry point answers with response.call or
 * failure, and the JSON entry point always answers through response.callJson.
 */
package com.huawei.hms.core.api;

import android.content.Intent;

import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.bridge.JsonUtil;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.context.AppContext;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.Session;
import com.huawei.hms.core.common.message.SessionManager;
import com.huawei.hms.core.common.observer.CommonNotifierManager;
import com.huawei.hms.core.common.observer.IObserver;
import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectResp;
import com.huawei.hms.support.api.entity.core.HMSConstant;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.PackageUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ForegroundConnectRequest
 */
public class ForegroundConnectRequest extends AIDLRequest<ConnectInfo> {
    private static final String TAG = "ForegroundConnectRequest";

    /**
     * Holds one count, so the first foreground-activity notification releases the wait in
     * synNotify.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Ignores every notification ID except the foreground-activity one, so unrelated
     * CommonNotifierManager events cannot release the wait.
     */
    private IObserver foreActivityObserver = new IObserver() {
        @Override
        public void onDataChanged(int notifyId) {
            // 2001: the translucent foreground activity has been shown
            if (HMSConstant.Observer.FORE_ACTIVITY_OBSERVER == notifyId) {
                HMSLog.i(TAG, "----foreActivtyObserver");
                countDownLatch.countDown();
            }
        }
    };

    private static final String PERMISSION_MCP = "com.huawei.android.hms.common.supportMCP";

    @Override
    public void onRequest(ConnectInfo request) {
        // Registration comes before the activity is launched. Otherwise the activity's
        // notification could fire with no listener, and the wait would run the full three seconds.
        CommonNotifierManager.getInstance().registerObserver(foreActivityObserver);
        startTranslucentActivity();
        // Blocks this thread until the activity reports being shown or the timeout passes; the
        // checks below run in either case.
        synNotify();

        // The package check comes after the activity launch, so a rejected caller has still
        // started the activity; finishObserver tells it the call has finished.
        if (!PackageUtils.verifyCallingPackageName(clientIdentity.getPackageName())) {
            finishObserver();
            response.failure(907135000);
            HMSLog.e(TAG, "RequestHeader is invalid, illegal packageName.");
            return;
        }

        int errorCode = ScopeManager.getInstance().checkCertFingerprint(clientIdentity.getAppID(),
            clientIdentity.getPackageName(), clientIdentity.getTransactionId(), clientIdentity.getUri());
        if(errorCode != 0) {
            finishObserver();
            response.failure(errorCode);
            HMSLog.e(TAG, "Failed to check fingerprint, errorCode: " + errorCode);
            return;
        }

        if (request.isSubApp()) {
            handleSubApp(request);
            return;
        }

        // Order for an ordinary app: create the session, notify and unregister, then return the
        // session ID.
        Session session = SessionManager.getInstance().createSession(clientIdentity);
        finishObserver();
        response.call(new ConnectResp(session.getSessionId()));
        HMSLog.e(TAG, "OK");
    }

    @Override
    public void onRequest(String request) throws JSONException {
        CommonNotifierManager.getInstance().registerObserver(foreActivityObserver);
        startTranslucentActivity();
        synNotify();

        if (!PackageUtils.verifyCallingPackageName(clientIdentity.getPackageName())) {
            finishObserver();
            ResponseEntity responseEntity = new ResponseEntity(new JSONObject().toString(),
                new StatusInfo(0, 907135000, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "RequestHeader is invalid, illegal packageName.");
            return;
        }

        int errorCode = ScopeManager.getInstance().checkCertFingerprint(clientIdentity.getAppID(),
            clientIdentity.getPackageName(), clientIdentity.getTransactionId(), clientIdentity.getUri());
        if(errorCode != 0) {
            finishObserver();
            ResponseEntity responseEntity =
                new ResponseEntity(new JSONObject().toString(), new StatusInfo(0, errorCode, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "Failed to check fingerprint, errorCode: " + errorCode);
            return;
        }

        // Unlike the background JSON path, the body is parsed only after both checks pass.
        ConnectInfo connectInfo = (ConnectInfo) JsonUtil.jsonToEntity(request, new ConnectInfo());
        if (!connectInfo.isSubApp()) {
            Session session = SessionManager.getInstance().createSession(clientIdentity);
            finishObserver();
            callResp(session);
            HMSLog.e(TAG, "OK");
            return;
        }
        handleSubApp(connectInfo.getSubAppID());
    }

    private void callResp(Session session) {
        String result = JsonUtil.createJsonString(new ConnectResp(session.getSessionId()));
        StatusInfo statusInfo = new StatusInfo(0, 0, "", "");

        ResponseEntity responseEntity = new ResponseEntity(result, statusInfo);

        response.callJson(responseEntity);
    }

    /**
     * Sub-app flow for the typed path: MCP permission under the caller's app ID, then a scope
     * lookup for the sub-app ID. Each failure calls finishObserver before replying with the code.
     */
    private void handleSubApp(ConnectInfo request) {
        int errorCode = ScopeManager.getInstance().checkPermission(clientIdentity.getAppID(), PERMISSION_MCP,
                clientIdentity.getTransactionId(), clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            finishObserver();
            response.failure(errorCode);
            HMSLog.e(TAG, "Failed to check permission, errorCode: " + errorCode);
            return;
        }
        errorCode = ScopeManager.getInstance().getScope(request.getSubAppID(), true, clientIdentity.getTransactionId(),
            clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            finishObserver();
            response.failure(errorCode);
            HMSLog.e(TAG, "Failed to get sub-app scopes, errorCode: " + errorCode);
            return;
        }
        // Reached only after both checks pass; from here on, the session and clientIdentity carry
        // the sub-app ID.
        clientIdentity.setAppID(request.getSubAppID());
        Session session = SessionManager.getInstance().createSession(clientIdentity);
        finishObserver();
        response.call(new ConnectResp(session.getSessionId()));
    }

    /**
     * JSON twin of the sub-app handler. Failures reply through response.callJson with an empty
     * JSON body and the code in StatusInfo.
     */
    private void handleSubApp(String subAppID) {
        int errorCode = ScopeManager.getInstance().checkPermission(clientIdentity.getAppID(), PERMISSION_MCP,
                clientIdentity.getTransactionId(), clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            finishObserver();
            ResponseEntity responseEntity =
                new ResponseEntity(new JSONObject().toString(), new StatusInfo(0, errorCode, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "Failed to check permission, errorCode: " + errorCode);
            return;
        }
        errorCode = ScopeManager.getInstance().getScope(subAppID, true, clientIdentity.getTransactionId(),
            clientIdentity.getUri(), clientIdentity.getPackageName());
        if (errorCode != 0) {
            finishObserver();
            ResponseEntity responseEntity =
                new ResponseEntity(new JSONObject().toString(), new StatusInfo(0, errorCode, "", ""));
            response.callJson(responseEntity);
            HMSLog.e(TAG, "Failed to get sub-app scopes, errorCode: " + errorCode);
            return;
        }
        clientIdentity.setAppID(subAppID);
        Session session = SessionManager.getInstance().createSession(clientIdentity);
        finishObserver();
        callResp(session);
    }

    /**
     * Launches the translucent activity by explicit component name with FORE_CONNECT set to true.
     * NEW_TASK is added because startActivity is called on a context from AppContext, not on an
     * activity.
     */
    private void startTranslucentActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei." + "hwid", "com.huawei.hms.core.activity.JumpActivity");
        intent.putExtra("FORE_CONNECT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getCoreBaseContext().startActivity(intent);
    }

    private void synNotify() {
        try {
            // Waits at most three seconds. A false return means the timeout elapsed without the
            // foreground notification; this is only logged and the connect continues.
            boolean success = countDownLatch.await(3, TimeUnit.SECONDS);
            if (!success) {
                HMSLog.i(TAG, "synNotify await return false.");
            }
        } catch (InterruptedException e) {
            // The interruption is logged and swallowed, so the connect carries on without waiting;
            // catching the exception leaves the thread's interrupt flag cleared.
            HMSLog.i(TAG, "foreActivtyObserver register meet InterruptedException.");
        }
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

    /**
     * Sends the connect-finished notification first, then unregisters, so the activity is told
     * before the observer stops listening; it is called ahead of each reply.
     */
    private void finishObserver() {
        // 2000: tells the foreground activity that the connect call has finished
        CommonNotifierManager.getInstance().notifyDataChanged(HMSConstant.Observer.CONNECT_OBSERVER);
        CommonNotifierManager.getInstance().unRegisterObserver(foreActivityObserver);
    }
}
