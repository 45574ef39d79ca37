package com.huawei.hms.dnsbackup;

import java.util.ArrayList;
import java.util.List;

/**
 * Backup DNS query result
 */
public class DNSResult {
    /**
     * Backup DNS return status header field
     */
    public static final int OK = 0;

    public static final int ERROR = -1;

    /**
     * Backup DNS returns status code
     */
    private int resultCode = OK;

    /**
     * The reason why the backup DNS fails to be queried
     */
    private String errorReason;

    /**
     * The IP address of the resolved domain name
     */
    private List<Address> addressList;

    /**
     * construct method
     */
    public DNSResult() {
    }

    public DNSResult(String errorReason) {
        resultCode = ERROR;
        this.errorReason = errorReason;
        this.addressList = new ArrayList<Address>();
    }

    public boolean isResultOk() {
        return resultCode == OK;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList;
    }
}
