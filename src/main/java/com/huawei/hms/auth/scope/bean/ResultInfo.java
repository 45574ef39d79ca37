/*
 * Carries an operation's result code plus an optional error code, failure text and IP address. The
 * constructor sets only the result code, so errorCode stays 0 and the strings stay null until
 * setResultInfo or the setters run.
 */
package com.huawei.hms.auth.scope.bean;

public class ResultInfo {
    private int resultCode;

    private int errorCode;

    private String failInfo;

    private String ipAddress;

    public ResultInfo(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultInfo(int resultCode,int errorCode,String failInfo) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.failInfo = failInfo;
    }
    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    public int getResultCode() {
        return resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailInfo() {
        return failInfo;
    }

    public void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }

    /**
     * Formats as "[ipAddress:..., errorCode:..., failInfo:...]" and leaves out resultCode; unset
     * strings appear as null.
     */
    public String getResultInfo(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("ipAddress:").append(ipAddress);
        sb.append(", errorCode:").append(errorCode);
        sb.append(", failInfo:").append(failInfo).append("]");
        return sb.toString();
    }
}
