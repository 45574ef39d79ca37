package com.huawei.hms.dnsbackup;

import java.util.List;

/**
 * Call the DNS backup service to resolve the domain name.
 */
public interface DNSBackupApi {
    /**
     * sync lookup IP for the input domain
     * @param domain domain name
     * @return the lookup result
     */
    DNSResult syncLookupDNS(String domain);

    /**
     * sync query IP address for a domain by backup DNS server.
     *
     * @param domain need resolve the domain.
     * @return List<Address> category to query results.
     */
    List<Address> syncQueryDNS(String domain);


    /**
     * sync query ip address for failed ip information of a domain by backup DNS server.
     *
     * @param domain need resolve the domain.
     * @param failIp failed ip name
     * @param dnsFailType type of character.
     * {@link com.huawei.hms.framework.network.restclient.dnkeeper.RequestHost}.
     * @return List<Address> category the query results.
     */
    List<Address> syncQueryDNS(String domain, String failIp, String dnsFailType);
}
