/*
 * Answers a connection check with an empty CheckConnectResp and does no other work. The typed
 * entry point returns the object directly; the JSON entry point serializes it into a
 * ResponseEntity.
 */
package com.huawei.hms.core.api;

import com.huawei.hms.bridge.JsonUtil;
import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.bridge.StatusInfo;
import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.support.api.entity.core.CheckConnectInfo;
import com.huawei.hms.support.api.entity.core.CheckConnectResp;

import org.json.JSONException;

/**
 * CheckConnectRequest
 */
public class CheckConnectRequest extends AIDLRequest<CheckConnectInfo> {
    @Override
    protected void onRequest(CheckConnectInfo request) {
        response.call(new CheckConnectResp());
    }

    @Override
    public void onRequest(String request) throws JSONException {
        // The second argument is the error code, as the failure paths of the connect requests
        // show; zero marks success.
        StatusInfo statusInfo = new StatusInfo(0, 0, "", "");
        CheckConnectResp connectResp = new CheckConnectResp();

        ResponseEntity responseEntity = new ResponseEntity(JsonUtil.createJsonString(connectResp), statusInfo);

        response.callJson(responseEntity);
    }
}
