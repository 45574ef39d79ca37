package com.huawei.hms.dnsbackup;

import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;

/**
 * IP information
 *
 */
public final class Address {
    static final String TYPE_A = "A";

    static final String TYPE_CNAME = "CNAME";

    /**
     * IP info {@link com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult.Address} from DNKeeper
     */
    private DnsResult.Address address;

    Address(DnsResult.Address address) {
        if (address == null) {
            throw new NullPointerException("address must not be null.");
        }
        this.address = address;
    }

    /**
     *the IP type is "A"?true:false.
     */
    public final boolean isIP() {
        return TYPE_A.equals(address.getType());
    }

    /**
     *the IP type is "CNAME"?true:false.
     */
    public final boolean isDomain() {
        return TYPE_CNAME.equals(address.getType());
    }

    /**
     * get the IP address or domain address.
     */
    public final String getAddress() {
        return address.getValue();
    }
}
