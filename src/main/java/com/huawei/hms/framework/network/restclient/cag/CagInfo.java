// CAG gateway error record: the routed host, when the gateway failed, and its status.
package com.huawei.hms.framework.network.restclient.cag;

class CagInfo {
    private String host;

    private long errorTime;

    private boolean status;

    String getHost() {
        return host;
    }

    void setHost(String host) {
        this.host = host;
    }

    long getErrorTime() {
        return errorTime;
    }

    void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
    }

    boolean isStatus() {
        return status;
    }

    void setStatus(boolean status) {
        this.status = status;
    }
}
