/*
 * Reply of core.connect / core.foreconnect: the new session id.
 */
package com.huawei.hms.support.api.entity.core;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * The session id is the only packed field; with the no-arg constructor it stays null until the
 * fields are filled.
 */
public class ConnectResp implements IMessageEntity {
    @Packed
    private String sessionId;

    public ConnectResp() {
    }

    /**
     * Used when the connect reply is built with a known session id.
     */
    public ConnectResp(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
