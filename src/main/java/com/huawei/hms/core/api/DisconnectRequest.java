/*
 * Ends the caller's session by deleting it from SessionManager for the current clientIdentity,
 * then acknowledges with an empty DisconnectResp. The reply is either a typed object or a
 * ResponseEntity carrying error code 0.
 */
package com.huawei.hms.core.api;

import com.huawei.hms.bridge.JsonUtil;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.SessionManager;
import com.huawei.hms.support.api.entity.core.DisconnectInfo;
import com.huawei.hms.support.api.entity.core.DisconnectResp;

import org.json.JSONException;

/**
 * DisconnectRequest
 */
public class DisconnectRequest extends AIDLRequest<DisconnectInfo> {
    @Override
    protected void onRequest(DisconnectInfo request) {
        SessionManager.getInstance().deleteSession(clientIdentity);
        response.call(new DisconnectResp());
    }

    @Override
    public void onRequest(String request) throws JSONException {
        // The session is removed before the reply is built, so the acknowledgement follows the
        // deletion; neither path has a failure reply.
        SessionManager.getInstance().deleteSession(clientIdentity);
        StatusInfo statusInfo = new StatusInfo(0, 0, "", "");
        DisconnectResp disconnectResp = new DisconnectResp();

        ResponseEntity responseEntity = new ResponseEntity(JsonUtil.createJsonString(disconnectResp), statusInfo);

        response.callJson(responseEntity);
    }
}
