/*
 * Status of a JSON-path reply: framework status code, business error code, reason, resolution.
 */
package com.huawei.hms.bridge;

import com.huawei.hms.support.api.transport.IMessageEntity;

public class StatusInfo implements IMessageEntity {
    private int status_code;

    private int error_code;

    private String error_reason;

    private String resolution;

    /**
     * Leaves both codes at 0 and both strings null.
     */
    public StatusInfo() {
    }

    public StatusInfo(int statusCode, int errorCode, String reason) {
        // The resolution stays null unless the four-argument form is used.
        this(statusCode, errorCode, reason, null);
    }

    public StatusInfo(int statusCode, int errorCode, String reason, String resolution) {
        this.status_code = statusCode;
        this.error_code = errorCode;
        this.error_reason = reason;
        this.resolution = resolution;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int statusCode) {
        this.status_code = statusCode;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int errorCode) {
        this.error_code = errorCode;
    }

    public String getError_reason() {
        return error_reason;
    }

    public String getResolution() {
        return resolution;
    }
}
