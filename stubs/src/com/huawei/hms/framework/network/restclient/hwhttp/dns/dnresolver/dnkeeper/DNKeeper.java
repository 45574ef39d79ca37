// Stand-in for the restclient library's DNKeeper: the backup-DNS resolver interface.
package com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper;

import java.util.HashMap;
import java.util.List;

public interface DNKeeper {
    void forceUseDnkeeper(String domain, int maxQueryNum);

    List<String> getDns(String domain, String failIp, int maxQueryNum);

    boolean removeDns(String domain);

    DomainResult queryIpsSync(String domain, String failIP, int maxUseIpNum);

    void setRequestIntervalFailed(int value);

    String getDomainName();

    int getVersionCode();

    HashMap<String, DomainResult> batchQueryIpsSync(String mainDomain, List<String> domains, String failIp,
        int maxQueryNum);
}
