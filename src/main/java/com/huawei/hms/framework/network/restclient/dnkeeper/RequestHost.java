// A DNKeeper query: the domain, the IP that failed, the failure type, and the time limit (ms).
package com.huawei.hms.framework.network.restclient.dnkeeper;

public class RequestHost {
    private final String domain;

    /**
     * Defaults to "", and the setter maps null to "", so DNKeeperManager can compare the value
     * without a null check.
     */
    private String failIP = "";

    private String dnsFailType = "";

    private boolean accelerate;

    /**
     * DNKeeperManager uses DEFAULT_TIMEOUT in place of any value of 0 or less.
     */
    private int time = DNKeeperManager.DEFAULT_TIMEOUT;

    public RequestHost(String domain) {
        this.domain = domain;
    }

    public String getDomainName() {
        return domain;
    }

    public String getFailIP() {
        return failIP;
    }

    public void setFailIP(String failIP) {
        this.failIP = failIP == null ? "" : failIP;
    }

    public String getDnsFailType() {
        return dnsFailType;
    }

    public void setDnsFailType(String dnsFailType) {
        // Unlike setFailIP, a null value is stored as it is.
        this.dnsFailType = dnsFailType;
    }

    public boolean isAccelerate() {
        return accelerate;
    }

    public void enableAccelerate(boolean accelerate) {
        this.accelerate = accelerate;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        // Only the domain takes part in equality and in hashCode. Two queries for the same domain
        // with different failed IPs or time limits count as one in a Set, so batchQueryIpsSync
        // resolves just one of them.
        return o instanceof RequestHost && java.util.Objects.equals(domain, ((RequestHost) o).domain);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(domain);
    }
}
