package com.huawei.hms.core.api;

/**
 * InnerConnectResult
 */
public final class InnerConnectResult {
    /**
     * Successful connection
     */
    public static final int SUCCESS = 0;

    /**
     * The network connection failed.
     */
    public static final int NETWORK_ERROR = 4;

    /**
     * An internal error occurred during connection setup.
     */
    public static final int INTERNAL_ERROR = 5;

    /**
     * Due to API usage error, the client failed to connect to the service.
     */
    public static final int DEVELOPER_ERROR = 7;

    /**
     * The connection was cancelled.
     */
    public static final int CANCELED = 9;

    /**
     * Connection timeout.
     */
    public static final int TIMEOUT = 10;

    private final int mErrorCode;

    /**
     * Accesses errorCode
     *
     * @return errorCode
     */
    public final int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Constructor
     *
     * @param errorCode ErrorCode
     */
    public InnerConnectResult(final int errorCode) {
        mErrorCode = errorCode;
    }

}
