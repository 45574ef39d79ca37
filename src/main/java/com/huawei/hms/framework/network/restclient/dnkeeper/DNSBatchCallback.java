package com.huawei.hms.framework.network.restclient.dnkeeper;

import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;

import java.util.HashMap;

/**
 * dns callback
 *
 */
public interface DNSBatchCallback {
    /**
     * the callback when dns result come back.
     *
     * @param dnsResultMap batch result
     */
    void onResult(HashMap<String, DnsResult> dnsResultMap);
}
