/*
 * Receives asynchronous binder calls, decodes each DataBuffer and sends it down one of two paths,
 * depending on whether it carries a binary header: a JSON path or a codec-decoded path. Both paths
 * validate the caller's header and ask the shared MessageFinder for an AIDLRequest matching the
 * URI. They then attach a ClientIdentity with a transaction id, record tracking events and run the
 * request's execute method, turning any exception into a 907135001 failure. The JSON path also
 * reuses or drops a session id and may hand execution to ConnectThread.EXECUTOR. checkCallingApp
 * adds a fingerprint, sub-app and session step that ends in the same executeRequest.
 */
package com.huawei.hms.core.common.message;

import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.analytics.Tracker;
import com.huawei.hms.auth.scope.action.ScopeManager;
import com.huawei.hms.bridge.CoreBaseRequest;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.IAIDLInvoke;
import com.huawei.hms.core.aidl.MessageCodec;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.api.ConnectThread;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.PackageUtils;

import java.util.List;

public class AIDLInvoke extends IAIDLInvoke.Stub {
    private static final String TAG = "AIDLInvoke";

    /**
     * Permission name checked for the host app in checkCallingApp when the caller is a sub-app.
     */
    private static final String PERMISSION_MCP = "com.huawei.android.hms.common.supportMCP";

    /**
     * Singleton shared by both call paths; findRequest maps a URI plus header and response to an
     * AIDLRequest, or to null when none matches.
     */
    protected final MessageFinder msgFinder = MessageFinder.getInstance();

    @Deprecated
    @Override
    public final void syncCall(DataBuffer dataBuffer) throws RemoteException {
        HMSLog.e(TAG, "The deprecated method is called.");
    }

    @Override
    public void asyncCall(DataBuffer dataBuffer, IAIDLCallback iCallback) throws RemoteException {
        // A missing buffer or body ends the call with only a log line, so the caller's callback is
        // never invoked.
        if (dataBuffer == null || dataBuffer.body == null) {
            HMSLog.e(TAG, "dataBuffer must not be null or invalid.");
            return;
        }

        HMSLog.i(TAG, "Request, URI: " + dataBuffer.URI);
        // A null binary header selects the JSON path, where the header travels inside the decoded
        // body instead.
        if (dataBuffer.header == null) {
            handleJsonCall(dataBuffer, new AIDLResponseImpl(iCallback, dataBuffer));
            return;
        }

        handleCall(dataBuffer, new AIDLResponseImpl(iCallback, dataBuffer));
    }

    private void handleJsonCall(DataBuffer dataBuffer, final AIDLResponseImpl response) {
        final CoreBaseRequest coreRequest = new CoreBaseRequest();
        // The codec is picked by the buffer's version and fills coreRequest, which then supplies
        // the JSON header, the JSON body and an optional Parcelable.
        CodecLookup.find(dataBuffer.version).decode(dataBuffer.body, coreRequest);

        final RequestHeaderForJson header = new RequestHeaderForJson();
        // The header is attached to the response before any check, so every failure reply below
        // goes through a response that already holds it.
        response.setRequestHeader(header);
        if (!header.fromJson(coreRequest.getJsonHeader()) || !header.isPackageNameValid()) {
            responseJsonFailure(response, 907135000);
            HMSLog.e(TAG, "RequestHeader is invalid.");
            return;
        }

        // Besides being well formed, the claimed package name must pass verifyCallingPackageName;
        // both rejections reply with the same 907135000 code.
        if (!PackageUtils.verifyCallingPackageName(header.getPackageName())) {
            responseJsonFailure(response, 907135000);
            HMSLog.e(TAG, "RequestHeader is invalid, illegal packageName.");
            return;
        }

        final AIDLRequest<IMessageEntity> request =
            msgFinder.findRequest(dataBuffer.URI, header, response, true);

        if (request == null) {
            responseJsonFailure(response, 907135002);
            HMSLog.e(TAG, "AIDLRequest not found, Failed to create AIDLRequest instance, uri: " +
                dataBuffer.URI);
            return;
        }

        // Header validity is demanded only when the found request has its auth flag set; otherwise
        // a header that passed the package checks is enough.
        if (request.isNeedAuthFlag() && !header.isValid()) {
            responseJsonFailure(response, 907135000);
            HMSLog.e(TAG, "Need auth is true but header invalid.");
            return;
        }

        ClientIdentity clientId =
            new ClientIdentity(header, header.getHostAppID());
        // The binder caller's uid is captured here, on the binder thread, because
        // Binder.getCallingUid reports the calling process only while the incoming transaction is
        // being handled.
        clientId.setCallingUid(Binder.getCallingUid());
        // A caller-supplied transaction id is reused; otherwise one is built from the app id and
        // origin API name and written back into the header, so later tracking and replies share
        // it.
        if (!TextUtils.isEmpty(header.getTransactionId())) {
            clientId.setTransactionId(header.getTransactionId());
        } else {
            String transactionId = TransactionIdCreater.getId(header.getAppID(),
               header.getOriginApiName());
            clientId.setTransactionId(transactionId);
            header.setTransactionId(transactionId);
        }
        HMSLog.i(TAG, "Request, URI: " + dataBuffer.URI + ", clientId: " + clientId);
        request.clientIdentity = clientId;
        request.setParcelable(coreRequest.getParcelable());

        // If updateSessionTime refreshes the given session, the request runs at once on the
        // current binder thread. A session it does not refresh is cleared from both identity and
        // header, and the request falls through to the executor path without a session.
        if (!TextUtils.isEmpty(header.getSessionId())) {
            if (SessionManager.getInstance().updateSessionTime(header.getSessionId())) {
                executeRequest(request, header, dataBuffer.URI, coreRequest.getJsonObject());
                return;
            }
            HMSLog.w(TAG, "recreate sessionId for " + header.getSessionId());
            clientId.setSessionId("");
            header.setSessionId("");
        }

        // URI and body are copied into final locals so the runnable can use them after this method
        // returns.
        final String uri = dataBuffer.URI;
        final String jsonBody = coreRequest.getJsonObject();
        ConnectThread.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(request, header, uri, jsonBody);
            }
        });
    }

    /**
     * Final step for the JSON path: it records two tracking events and runs the request. Any
     * exception from execute becomes a 907135001 JSON failure plus a report under the header's app
     * and transaction ids.
     */
    protected void executeRequest(AIDLRequest<IMessageEntity> request, RequestHeaderForJson header, String uri,
        String jsonBody) {
        try {
            Tracker.getInstance().trackerJson(header, null, "HMS_API_CALLED");
            Tracker.getInstance().reportApiJson(header, "HMS_APK_CORE_AIDL_CALLED", null, "req");
            request.execute(jsonBody, uri);
        } catch (Exception ex) {
            responseJsonFailure(request.response, 907135001);
            HMSLog.d(TAG, "Request uri: " + uri + ", exception: " + ex);
            Tracker.getInstance().report(907135001, header.getAppID(),
                header.getTransactionId(), 10002, TAG,
                "Request uri: " + uri + ", exception: " + ex);
        }
    }

    /**
     * Verifies the caller's certificate fingerprint, then for a sub-app the host's permission and
     * the user-granted scopes, stopping at the first non-zero code and replying with it. On
     * success it opens a session, stores its id in header and identity, and executes the request.
     */
    protected void checkCallingApp(AIDLRequest<IMessageEntity> request, RequestHeaderForJson header,
        ClientIdentity clientId, String uri, String jsonBody) {
        int errorCode =
            ScopeManager.getInstance().checkCertFingerprint(clientId.getHostAppId(), clientId.getPackageName(),
                clientId.getTransactionId(), uri);
        if (errorCode != 0) {
            responseJsonFailure(request.response, errorCode);
            HMSLog.e(TAG, "Failed to check fingerprint, errorCode: " + errorCode);
            return;
        }

        if (clientId.isSubApp()) {
            // Check whether the sub-app holds the permission.
            errorCode =
                ScopeManager.getInstance().checkPermission(clientId.getHostAppId(), PERMISSION_MCP,
                    clientId.getTransactionId(), clientId.getUri(), clientId.getPackageName());
            if (errorCode != 0) {
                responseJsonFailure(request.response, errorCode);
                HMSLog.e(TAG, "Failed to check permission, errorCode: " + errorCode);
                return;
            }

            // Query whether the user authorizes the scopes and displays the authorization page.
            errorCode = ScopeManager.getInstance()
                .getScope(clientId.getAppID(), true, clientId.getTransactionId(), clientId.getUri(),
                    clientId.getPackageName());
            if (errorCode != 0) {
                responseJsonFailure(request.response, errorCode);
                HMSLog.e(TAG, "Failed to get sub-app scopes, errorCode: " + errorCode);
                return;
            }
        }
        // The new session id goes into both the header and the request's identity, so the session
        // branch in AIDLRequest.auth finds it.
        Session session = SessionManager.getInstance().createSession(clientId);
        header.setSessionId(session.getSessionId());
        request.clientIdentity.setSessionId(session.getSessionId());
        executeRequest(request, header, uri, jsonBody);
    }

    /**
     * Wraps the code in a ResponseEntity with ERROR status and sends it through callJson.
     */
    protected void responseJsonFailure(AIDLResponse response, int errorCode) {
        response.callJson(new ResponseEntity(AIDLResponse.ERROR, errorCode));
    }

    private void handleCall(DataBuffer dataBuffer, final AIDLResponseImpl response) {
        // Binary path: the codec, chosen by version, decodes first the header and later the
        // request body.
        MessageCodec codec = CodecLookup.find(dataBuffer.version);

        RequestHeader header = new RequestHeader();
        codec.decode(dataBuffer.header, header);
        if (!header.isValid()) {
            response.failure(907135000);
            HMSLog.e(TAG, "RequestHeader is invalid.");
            return;
        }

        // The request is looked up before the body is decoded, because only the request's
        // makeParam knows which IMessageEntity type the body is decoded into.
        AIDLRequest<IMessageEntity> request =
            msgFinder.findRequest(dataBuffer.URI, header, response, true);
        if (request == null) {
            response.failure(907135002);
            HMSLog.e(TAG, "AIDLRequest not found, Failed to create AIDLRequest instance, uri: "
                + dataBuffer.URI);
            return;
        }

        IMessageEntity body = request.makeParam();
        codec.decode(dataBuffer.body, body);
        // Callers at SDK version 20600000 or higher with no positive API level must list the API
        // named by the URI. For example, sdk 20600000, level 0 and URI core.x require Core.API in
        // the header's list; otherwise the call fails with 1002.
        if (header.getSdkVersion() >= 20600000 && header.getApiLevel() <= 0) {
            String apiName = getApiNameFromURI(dataBuffer.URI);
            List<String> apiNameList = header.getApiNameList();
            if (apiNameList == null || !apiNameList.contains(apiName)) {
                response.failure(1002);
                HMSLog.e(TAG, "RequestHeader is invalid, not specify API: " + apiName);
                return;
            }
        }

        ClientIdentity clientId = new ClientIdentity(header);

        // The full body is logged only when debug logging is on; otherwise just the URI and
        // identity are logged.
        if (HMSLog.isDebugEnable()) {
            HMSLog.d(TAG, "Request, URI: " + dataBuffer.URI + ", clientId: " + clientId + ", body: "
                + body);
        } else {
            HMSLog.i(TAG, "Request, URI: " + dataBuffer.URI + ", clientId: " + clientId);
        }

        Log.i(TAG, "Request, URI: " + dataBuffer.URI + ", clientId: " + clientId);

        String appId = header.getAppID();
        // Unlike the JSON path, this path always generates a new transaction id, from the app id
        // and the URI.
        String transactionId = TransactionIdCreater.getId(appId, dataBuffer.URI);

        // The response, the identity and the tracker all receive the same transaction id, so
        // replies and reports can be correlated.
        response.setTransactionId(transactionId);
        response.setHeader(header);
        clientId.setTransactionId(transactionId);
        clientId.setUri(dataBuffer.URI);

        Tracker.getInstance().tracker(header, dataBuffer.URI, transactionId, null, "HMS_API_CALLED");
        Tracker.getInstance().reportApi(header, dataBuffer.URI, transactionId, "req", null, "HMS_APK_CORE_AIDL_CALLED");

        try {
            // The identity must be set before execute, which reads it to decide on session and
            // permission checks; any exception is reported and answered with 907135001.
            request.clientIdentity = clientId;
            request.execute(body, dataBuffer.URI);
        } catch (Exception ex) {
            response.failure(907135001);
            HMSLog.d(TAG, "Request uri: " + dataBuffer.URI + ", exception: " + ex);
            Tracker.getInstance().report(907135001, appId, transactionId,
                10002, TAG,
                "Request uri: " + dataBuffer.URI + ", exception: " + ex);
        }
    }

    /**
     * Maps the URI prefix before its first dot to an API name; for instance core.connect gives
     * core and so Core.API. An empty URI, one with no dot or an unknown prefix gives an empty
     * string.
     */
    protected String getApiNameFromURI(String url) {
        String clientType = "";
        String lastType = "";

        if (!TextUtils.isEmpty(url)) {
            int suffixIndex = url.indexOf('.');
            if (suffixIndex != -1) {
                // the URI prefix before the first dot names the API family
                clientType = url.substring(0, suffixIndex);
            }
        }

        switch (clientType) {
            case "core":
                lastType = "Core.API";
                break;
            case "push":
                lastType = "HuaweiPush.API";
                break;
            case "hwid":
                lastType = "HuaweiID.API";
                break;
            case "sns":
                lastType = "HuaweiSns.API";
                break;
            case "pay":
                lastType = "HuaweiPay.API";
                break;
            case "iap":
                lastType = "HuaweiIap.API";
                break;
            case "game":
                lastType = "HuaweiGame.API";
                break;
            case "opendevice":
                lastType = "HuaweiOpenDevice.API";
                break;
            case "ppskit":
                lastType = "HuaweiPPSkit.API";
                break;
            case "location":
                lastType = "HuaweiLocation.API";
                break;
            case "tss":
                lastType = "HuaweiTss.API";
                break;
            default:
                break;
        }
        return lastType;
    }
}
