// Stand-in for the restclient library's DomainResult: the DNKeeper answer handed to a resolver.
package com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper;

import java.util.ArrayList;
import java.util.List;

public class DomainResult {
    private int type;
    private long createTime;
    private final List<Address> addressList = new ArrayList<>();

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

    public void addAddress(Address address) {
        addressList.add(address);
    }

    @Override
    public String toString() {
        return "DomainResult" + addressList;
    }

    /** One record of the answer. */
    public static final class Address {
        private final String value;
        private final long ttl;
        private final String type;

        private Address(Builder b) {
            value = b.value;
            ttl = b.ttl;
            type = b.type;
        }

        public String getValue() {
            return value;
        }

        public long getTtl() {
            return ttl;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }

        /** Builds an Address. */
        public static final class Builder {
            private String value;
            private long ttl;
            private String type;

            public Builder value(String value) {
                this.value = value;
                return this;
            }

            public Builder ttl(long ttl) {
                this.ttl = ttl;
                return this;
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            public Address build() {
                return new Address(this);
            }
        }
    }
}
