package com.huawei.hms.core.common.message;

import com.huawei.hms.bridge.ResponseEntity;
import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * The interface provides responding hms core data to client caller
 *
 */
public interface AIDLResponse {
    int SUCCESS = 0;
    int ERROR = 1;

    /**
     * response
     *
     * @param result response entity
     * @return result code
     */
    int call(IMessageEntity result);

    /**
     * response json object
     *
     * @param responseEntity response json entity
     * @return result code
     */
    int callJson(ResponseEntity responseEntity);

    /**
     * response error code
     *
     * @param errorCode error code
     */
    void failure(int errorCode);

    /**
     * set session id
     * @param sessionId session id
     */
    void setSessionId(String sessionId);
}
