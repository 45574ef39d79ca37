/*
 * Exposes one process-wide DNKeeper implementation that maps its interface onto the
 * DNKeeperManager singleton. Each query wraps the domain in a RequestHost that carries the failed
 * IP and the query limit (passed to setDnsFailType as a string) and hands it to the manager. The
 * methods that return DomainResult copy the manager's DnsResult through changeToDns. The
 * constructor initialises the manager with the application context, so getInstance must run before
 * any other call; init can then reinitialise the manager with an expiry time.
 */
package com.huawei.hms.framework.network.restclient.dnkeeper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.common.CheckParamUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DNKeeper;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DomainResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * default dnsKeeper
 *
 */
public class DefaultDNKeeper implements DNKeeper {
    /**
     * The instance keeps only the application context taken in the constructor, which is the
     * static Context reference the suppressed lint warning is about.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DefaultDNKeeper instance;

    private static final String TAG = "DefaultDNKeeper";

    private Context context;

    /**
     * One callback is shared by every forceUseDnkeeper call, and it only logs the result at
     * verbose level.
     */
    private QueryIpsDNSCallback queryIpsDNSCallback = new QueryIpsDNSCallback();

    private DefaultDNKeeper(Context context) {
        this.context = context.getApplicationContext();
        DNKeeperManager.getInstance().init(this.context);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The context is
     * null-checked on every call, but contexts passed after the first creation are ignored.
     */
    public static DefaultDNKeeper getInstance(Context context) {
        CheckParamUtils.checkNotNull(context, "context == null");
        if (instance == null) {
            synchronized (DefaultDNKeeper.class) {
                if (instance == null) {
                    instance = new DefaultDNKeeper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes the stored application context to the manager again, together with the expiry time,
     * and returns this so calls can be chained.
     */
    public DefaultDNKeeper init(int expireTime) {
        DNKeeperManager.getInstance().init(context, expireTime);
        return this;
    }

    @Override
    public void forceUseDnkeeper(String domain, int maxQueryNum) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        // The asynchronous result is only logged by queryIpsDNSCallback, so the caller gets
        // nothing back from this call.
        RequestHost host = new RequestHost(domain);
        host.setDnsFailType(String.valueOf(maxQueryNum));
        DNKeeperManager.getInstance().queryIpsAsync(host, queryIpsDNSCallback);
    }

    @Override
    public List<String> getDns(String domain, String failIp, int maxQueryNum) {
        List<String> ipList = new ArrayList<>();
        if (TextUtils.isEmpty(domain)) {
            return ipList;
        }
        DnsResult dnsResult;
        // A limit of zero reads only the manager's cache and sends no request. Any other value,
        // including a negative one, runs a synchronous query that carries failIp.
        if (maxQueryNum == 0) {
            dnsResult = DNKeeperManager.getInstance().queryIpsFromCache(domain);
        } else {
            RequestHost host = new RequestHost(domain);
            host.setFailIP(failIp);
            host.setDnsFailType(String.valueOf(maxQueryNum));
            dnsResult = DNKeeperManager.getInstance().queryIpsSync(host);
        }
        // A null result gives an empty list, so an empty domain and a failed lookup look the same
        // to the caller.
        if (dnsResult != null) {
            for (DnsResult.Address address : dnsResult.getAddressList()) {
                ipList.add(address.getValue());
            }
        }
        return ipList;
    }

    @Override
    public boolean removeDns(String domain) {
        return DNKeeperManager.getInstance().removeCache(domain);
    }

    @Override
    public DomainResult queryIpsSync(String domain, String failIP, int maxUseIpNum) {
        // Unlike getDns, an empty domain returns null here instead of an empty result.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        RequestHost host = new RequestHost(domain);
        host.setFailIP(failIP);
        host.setDnsFailType(String.valueOf(maxUseIpNum));
        // Acceleration is turned on here and in the batch query, but not in getDns.
        host.enableAccelerate(true);
        return changeToDns(DNKeeperManager.getInstance().queryIpsSync(host));
    }

    @Override
    public void setRequestIntervalFailed(int value) {
        DNKeeperManager.getInstance().setRequestIntervalFailed(value);
    }

    @Override
    public String getDomainName() {
        return DNKeeperManager.getInstance().getDomainName();
    }

    @Override
    public int getVersionCode() {
        return 40020301;
    }

    /**
     * Always returns a non-null DomainResult. When the DnsResult has no IPs the result stays empty
     * and no type or create time is copied; otherwise each address keeps its value, ttl and type.
     */
    private DomainResult changeToDns(DnsResult dnsResult) {
        DomainResult domainResult = new DomainResult();
        if (!DNKeeperUtil.isIpListEmpty(dnsResult)) {
            domainResult.setType(dnsResult.getType());
            domainResult.setCreateTime(dnsResult.getCreateTime());
            for (DnsResult.Address address : dnsResult.getAddressList()) {
                domainResult.addAddress(new DomainResult.Address.Builder().value(address.getValue())
                    .ttl(address.getTtl()).type(address.getType()).build());
            }
        }
        return domainResult;

    }

    @Override
    public HashMap<String, DomainResult> batchQueryIpsSync(String mainDomain, List<String> domains, String failIp,
        int maxQueryNum) {
        HashMap<String, DomainResult> domainResults = new HashMap<>();
        // A stored record for mainDomain that is not flagged for update and still holds IPs is
        // returned on its own, as a one-entry map keyed by mainDomain, and the domains list is not
        // queried.
        if (!TextUtils.isEmpty(mainDomain)) {
            RequestRecord requestRecord = DNKeeperManager.getInstance().getRequestRecord(mainDomain);
            if (requestRecord != null && !requestRecord.isNeedUpdate()
                && !DNKeeperUtil.isIpListEmpty(requestRecord.getDnsResult())) {
                domainResults.put(mainDomain, changeToDns(requestRecord.getDnsResult()));
                Logger.i(TAG, mainDomain + " queryIps from recordMap");
                return domainResults;
            }
        }
        // Every host gets the same failIp and limit. The domains list is iterated directly, so it
        // must not be null.
        HashSet<RequestHost> requestHosts = new HashSet<>();
        for (String domain : domains) {
            RequestHost host = new RequestHost(domain);
            host.setFailIP(failIp);
            host.setDnsFailType(String.valueOf(maxQueryNum));
            host.enableAccelerate(true);
            requestHosts.add(host);
        }
        Logger.d(TAG, "batch domains : " + Arrays.toString(domains.toArray()));
        HashMap<String, DnsResult> tempResults = DNKeeperManager.getInstance().batchQueryIpsSync(requestHosts);
        // The keys come from the manager's result map, so the returned map holds only the domains
        // the manager reported. Each value goes through changeToDns and so is never null.
        for (HashMap.Entry<String, DnsResult> entry : tempResults.entrySet()) {
            DomainResult domainResult = changeToDns(entry.getValue());
            domainResults.put(entry.getKey(), domainResult);
        }
        Logger.d(TAG, "batch domainResults : " + domainResults);
        return domainResults;
    }

    static class QueryIpsDNSCallback implements DNSCallback {
        private QueryIpsDNSCallback() {}

        @Override
        public void onResult(DnsResult dnsResult) {
            Logger.v(TAG, "dnsResult: " + dnsResult);
        }
    }

}
