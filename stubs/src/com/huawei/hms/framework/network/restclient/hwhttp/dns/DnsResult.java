// Stand-in for the restclient library's DnsResult: a resolved domain's address records.
package com.huawei.hms.framework.network.restclient.hwhttp.dns;

import java.util.ArrayList;
import java.util.List;

public class DnsResult {
    private int type;
    private long createTime;
    private List<Address> addressList = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList == null ? new ArrayList<>() : addressList;
    }

    public void addAddress(Address address) {
        addressList.add(address);
    }

    @Override
    public String toString() {
        return "DnsResult{type=" + type + ", createTime=" + createTime + ", addresses=" + addressList + "}";
    }

    /** One record: "A" (an IP) or "CNAME" (a name), with its time to live in seconds. */
    public static class Address {
        private final String type;
        private final String value;
        private final long ttl;

        public Address(String type, String value, long ttl) {
            this.type = type;
            this.value = value;
            this.ttl = ttl;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public long getTtl() {
            return ttl;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
