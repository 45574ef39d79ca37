package com.huawei.hms.framework.network.restclient.dnkeeper;

import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;

/**
 * dns callback
 *
 */
public interface DNSCallback {
    /**
     * the callback when dns result come back.
     *
     * @param dnsResult result
     */
    void onResult(DnsResult dnsResult);
}
