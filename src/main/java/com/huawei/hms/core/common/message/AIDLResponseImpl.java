/*
 * Sends a service's reply back to a remote caller through an AIDL callback, in one of two formats:
 * an entity-encoded form with a numeric status header, or a JSON form in which a header string is
 * built from the request's JSON header and travels with the body and optional intents. The
 * instance copies the URI and codec version from the incoming buffer, so the reply is encoded the
 * way the request was. The header setters and setTransactionId supply data used in logging and
 * reporting, so they should run before call, failure or callJson. Each send path logs, reports to
 * Tracker and invokes the callback. A dead or remote binder yields 1; any other exception triggers
 * one fallback reply carrying 907135001 and yields 0.
 */
package com.huawei.hms.core.common.message;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hms.analytics.Tracker;
import com.huawei.hms.bridge.CoreBaseResponse;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.MessageCodec;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.aidl.ResponseHeader;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.api.transport.IResult;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLResponseImpl implements AIDLResponse {
    private static final String TAG = "AIDLResponseImpl";

    private final IAIDLCallback callBack;

    private final String uri;

    private final int version;

    private RequestHeader header;

    private RequestHeaderForJson requestHeader;

    private String transactionId;

    /**
     * The URI and version come from the request buffer, so every reply goes to the same URI and
     * uses the codec for the same version.
     */
    public AIDLResponseImpl(IAIDLCallback callBack, DataBuffer requestBuffer) {
        this.callBack = callBack;
        this.uri = requestBuffer.URI;
        this.version = requestBuffer.version;
    }

    public void setRequestHeader(RequestHeaderForJson requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    @Override
    public void setSessionId(String sessionId) {
        // setRequestHeader must have been called first, because this writes straight into
        // requestHeader.
        requestHeader.setSessionId(sessionId);
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public int call(IMessageEntity body) {
        // Status 0 marks a successful reply with a body.
        return this.call(0, body);
    }

    @Override
    public void failure(int statusCode) {
        // A failure is sent as a header carrying only the status code, with no body, and the send
        // result is dropped.
        this.call(statusCode, null);
    }

    @Override
    public int callJson(ResponseEntity responseEntity) {
        // This runs before the Tracker report below, and it may create requestHeader when none was
        // set, so the report never sees a null header.
        String responseHeader = buildRespJsonHeader(responseEntity.getStatus());

        DataBuffer responseBuf = null;

        // If encoding throws, responseBuf stays null and is still handed to the callback below.
        try {
            responseBuf = makeDataBuffer(responseHeader, responseEntity.getBody(), responseEntity.getPendingIntent(),
                    responseEntity.getIntent());
        } catch (JSONException e1) {
            HMSLog.e(TAG, "catch JSONException." + e1.getMessage());
        }

        HMSLog.i(TAG, "Response, uri: " + uri + ", statusCode: " + responseEntity.getStatus().getStatus_code()
                + ", errorCode: " + responseEntity.getStatus().getError_code());
        Tracker.getInstance().reportApiJson(requestHeader, "HMS_APK_CORE_AIDL_CALLED", responseEntity.getStatus(),
                "rsp");
        // 0 means the reply was delivered, or a fallback was attempted; 1 means the remote side
        // could not be reached.
        try {
            callBack.call(responseBuf);
            return 0;
        } catch (DeadObjectException ex) {
            HMSLog.e(TAG, "DeadObjectException when calling AIDL callBack." + ex.getMessage());
            return 1;
        } catch (RemoteException ex) {
            HMSLog.e(TAG, "RemoteException when calling AIDL callBack." + ex.getMessage());
            return 1;
        } catch (Exception ex) {
            HMSLog.e(TAG, "Exception when calling AIDL callBack." + ex.getMessage());
            // For failures other than binder errors, one more header-only JSON reply is tried,
            // carrying status 1 and error 907135001.
            callWhenExceptionForJson(new StatusInfo(1, 907135001, ""));
            return 0;
        }
    }

    private String buildRespJsonHeader(StatusInfo statusInfo) {
        // Without a JSON request header, a fresh one is made whose api name is the URI, so the
        // reply still names the call; it also replaces the field for later use.
        if (requestHeader == null) {
            HMSLog.e(TAG, "buildRespJsonHeader failed for requestHeader is null");
            requestHeader = new RequestHeaderForJson();
            requestHeader.setOriginApiName(uri);
        }

        JSONObject obj = new JSONObject();
        // A JSONException partway through leaves obj with only the keys added so far, and that
        // partial object is still returned.
        try {
            obj.put("srv_name", requestHeader.getSrvName());
            obj.put("api_name", requestHeader.getOriginApiName());
            obj.put("app_id", requestHeader.getOriginAppId());
            obj.put("pkg_name", requestHeader.getPackageName());
            obj.put("transaction_id", requestHeader.getTransactionId());
            obj.put("session_id", requestHeader.getSessionId());
            obj.put("status_code", statusInfo.getStatus_code());
            obj.put("error_code", statusInfo.getError_code());
            obj.put("error_reason", statusInfo.getError_reason());
            // The resolution key is added only when non-empty, so callers see it only when there
            // is something to resolve.
            if (!TextUtils.isEmpty(statusInfo.getResolution())) {
                obj.put("resolution", statusInfo.getResolution());
            }
        } catch (JSONException e) {
            HMSLog.e(TAG, "catch JSONException " + e.getMessage());
        }
        return obj.toString();
    }

    protected int call(int statusCode, IMessageEntity body) {
        DataBuffer responseBuf = makeDataBuffer(statusCode, body);

        if (HMSLog.isDebugEnable()) {
            HMSLog.d(TAG,
                    "Response, uri: " + uri + ", statusCode: " + statusCode + ", body: " + body);
        } else {
            HMSLog.i(TAG,
                    "Response, uri: " + uri + ", statusCode: " + statusCode);
        }
        // Only bodies that implement IResult carry status info to report, so failure replies,
        // which have a null body, are not reported here.
        if(body instanceof IResult){
            StatusInfo statusInfo = ((IResult)body).getStatusInfo();
            Tracker.getInstance().reportApi(header, uri, transactionId, "rsp", statusInfo, "HMS_APK_CORE_AIDL_CALLED");

        }

        try {
            callBack.call(responseBuf);
            return 0;
        } catch (DeadObjectException ex) {
            HMSLog.e(TAG, "DeadObjectException when calling AIDL callBack.", ex);
            return 1;
        } catch (RemoteException ex) {
            HMSLog.e(TAG, "RemoteException when calling AIDL callBack.", ex);
            return 1;
        } catch (Exception ex) {
            HMSLog.e(TAG, "Exception when calling AIDL callBack.", ex);
            callWhenException();
            return 0;
        }
    }

    private void callWhenException() {
        // The fallback is header-only, with no body, and all exceptions are swallowed so it cannot
        // raise; Tracker is told only if this second send succeeded.
        DataBuffer responseBuf = makeDataBuffer(907135001, null);
        try {
            callBack.call(responseBuf);
            Tracker.getInstance().report(907135001, "", "",
                    10003, "AIDLResponseImpl", "Exception when calling AIDL callBack.");
        } catch (Exception ex) {
            HMSLog.e(TAG, "Exception when calling AIDL callBack.", ex);
        }
    }

    /**
     * The codec is looked up by the buffer's version. The body is encoded only when present, while
     * the status header is always encoded.
     */
    private DataBuffer makeDataBuffer(int statusCode, IMessageEntity body) {
        DataBuffer responseBuf = new DataBuffer(uri, version);
        MessageCodec codec = CodecLookup.find(responseBuf.version);

        if (body != null) {
            responseBuf.body = codec.encode(body, new Bundle());
        }

        responseBuf.header = codec.encode(new ResponseHeader(statusCode), new Bundle());

        return responseBuf;
    }

    /**
     * Unlike the entity form, the header string, body and both intents are packed together into a
     * CoreBaseResponse and encoded as the buffer body, and the buffer's header field is left
     * unset.
     */
    private DataBuffer makeDataBuffer(String header, String body, PendingIntent intent, Intent noInstalledIntent)
            throws JSONException {
        DataBuffer responseBuf = new DataBuffer(uri, version);
        MessageCodec codec = CodecLookup.find(responseBuf.version);
        CoreBaseResponse baseResponse = new CoreBaseResponse(header, body, intent, noInstalledIntent);
        responseBuf.body = codec.encode(baseResponse, new Bundle());
        return responseBuf;
    }

    private void callWhenExceptionForJson(StatusInfo exceptionStatusInfo) {
        String responseHeader = buildRespJsonHeader(exceptionStatusInfo);
        // The fallback body is an empty JSON object, so the receiver gets "{}" instead of a
        // missing body.
        JSONObject rspBody = new JSONObject();
        DataBuffer responseBuf = null;
        try {
            responseBuf = makeDataBuffer(responseHeader, rspBody.toString(), null, null);
        } catch (JSONException e) {
            HMSLog.e(TAG, "catch JsonException" + e.getMessage());
        }

        try {
            callBack.call(responseBuf);
            Tracker.getInstance().report(907135001, "", "",
                    10003, "AIDLResponseImpl", "Exception when calling AIDL callBack.");
        } catch (Exception ex) {
            HMSLog.e(TAG, "Exception when calling AIDL callBack." + ex.getMessage());
        }
    }


}
