/*
 * Header of a HMSCoreService reply: its status code.
 */
package com.huawei.hms.core.aidl;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

public class ResponseHeader implements IMessageEntity {
    @Packed
    private int statusCode;

    public ResponseHeader() {
    }

    /**
     * There is no setter, so the code given here is the one carried. The no-argument constructor
     * leaves it at 0.
     */
    public ResponseHeader(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
