/*
 * Holds the mutable state of one request: whether the stored answer needs refreshing, when it was
 * requested, the last DnsResult and the Future of the pending work. DefaultDNKeeper's batch query
 * reuses a record only while isNeedUpdate is false and its IP list is non-empty.
 */
package com.huawei.hms.framework.network.restclient.dnkeeper;

import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;

import java.util.concurrent.Future;

/**
 * record of request.
 *
 */
public class RequestRecord {

    private boolean isNeedUpdate = false;

    private long requestTime = 0L;

    /**
     * Starts as an empty DnsResult rather than null, so a new record returns a non-null result
     * that has no IPs.
     */
    private DnsResult dnsResult = new DnsResult();

    private Future future;

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public DnsResult getDnsResult() {
        return dnsResult;
    }

    public void setDnsResult(DnsResult dnsResult) {
        this.dnsResult = dnsResult;
    }
}
