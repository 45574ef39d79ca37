// An error code with its reason, as handed to a CloudRequestHandler.
package com.huawei.hwid.core.helper.handler;

public class ErrorStatus {
    private final int errorCode;
    private final String errorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorReason;
    }
}
