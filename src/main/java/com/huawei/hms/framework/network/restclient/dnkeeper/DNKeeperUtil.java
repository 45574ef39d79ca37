// DNKeeper helpers.
package com.huawei.hms.framework.network.restclient.dnkeeper;

import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;

public final class DNKeeperUtil {
    private DNKeeperUtil() {}

    public static boolean isIpListEmpty(DnsResult dnsResult) {
        // A null result, a null list and an empty list all count as empty, so DNKeeperManager
        // handles each of them as a failed lookup.
        return dnsResult == null || dnsResult.getAddressList() == null || dnsResult.getAddressList().isEmpty();
    }
}
