/*
 * Status of an API call: a code (0 = success) and a message.
 */
package com.huawei.hms.support.api.client;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * A code of 0 means success; the two packed fields are all that the message carries.
 */
public class Status implements IMessageEntity {
    /**
     * Shared instance that Result starts with by default, so it should not be changed.
     */
    public static final Status SUCCESS = new Status(0);

    @Packed
    private int statusCode;

    @Packed
    private String statusMessage;

    /**
     * Leaves the code at 0 and the message null, so isSuccess is true.
     */
    public Status() {
    }

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Any non-zero code counts as failure, including the error codes that PendingResultImpl sets.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "{statusCode: " + statusCode + ", statusMessage: " + statusMessage + "}";
    }
}
