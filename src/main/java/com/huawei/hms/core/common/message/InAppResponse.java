/*
 * Delivers replies inside the same process to a DatagramTransport callback rather than over AIDL.
 * Entity replies and JSON replies both hand the status code and the payload object straight to the
 * callback with no encoding, and both return 0.
 */
package com.huawei.hms.core.common.message;

import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.support.api.transport.DatagramTransport;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

public class InAppResponse implements AIDLResponse {
    private static final String TAG = "InAppResponse";

    private final DatagramTransport.CallBack callback;

    private final String uri;

    public InAppResponse(DatagramTransport.CallBack callback, String uri) {
        this.callback = callback;
        this.uri = uri;
    }

    /**
     * Session ids are ignored for in-app calls.
     */
    @Override
    public void setSessionId(String sessionId) {

    }

    @Override
    public int call(IMessageEntity body) {
        return this.call(0, body);
    }

    @Override
    public void failure(int statusCode) {
        this.call(statusCode, null);
    }

    @Override
    public int callJson(ResponseEntity responseEntity) {
        StatusInfo status = responseEntity.getStatus();
        if (HMSLog.isDebugEnable()) {
            HMSLog.d(TAG,
                    "In-App Response, uri: " + uri + ", statusCode: " + status.getStatus_code() +
                            ", errorCode: " + status.getError_code());
        } else {
            HMSLog.i(TAG,
                    "In-App Response, uri: " + uri + ", statusCode: " + status.getStatus_code() +
                            ", errorCode: " + status.getError_code());
        }
        // The whole ResponseEntity is passed on as the payload, with the status code taken from
        // its status.
        callback.onCallback(status.getStatus_code(), responseEntity);
        return 0;
    }

    protected int call(int statusCode, IMessageEntity body) {
        if (HMSLog.isDebugEnable()) {
            HMSLog.d(TAG,
                    "In-App Response, uri: " + uri + ", statusCode: " + statusCode + ", body: " + body);
        } else {
            HMSLog.i(TAG,
                    "In-App Response, uri: " + uri + ", statusCode: " + statusCode);
        }
        // A failure arrives here with a null body, so the callback receives the status code and
        // null.
        callback.onCallback(statusCode, body);
        return 0;
    }

}
