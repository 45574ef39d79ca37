// DNKeeper backup-DNS manager: a per-domain cache of resolved IPv4 addresses ("A" records),
// resolved on this machine with InetAddress within each request's time limit; after a failed
// lookup the domain is not asked again until the failed-request interval has passed.
package com.huawei.hms.framework.network.restclient.dnkeeper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.common.ExecutorsUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsResult;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class DNKeeperManager {
    /**
     * Default time limit for one lookup, in ms; RequestHost also starts with this value.
     */
    static final int DEFAULT_TIMEOUT = 10000;

    /** Source type of results resolved by this manager. */
    public static final int TYPE_DNKEEPER = 3;

    private static final String TAG = "DNKeeperManager";

    private static final DNKeeperManager INSTANCE = new DNKeeperManager();

    /**
     * One record per domain name; queryIpsSync replaces a domain's record on every lookup it
     * performs.
     */
    private final ConcurrentHashMap<String, RequestRecord> records = new ConcurrentHashMap<>();

    private final ExecutorService executor = ExecutorsUtils.newCachedThreadPool("DNKeeper");

    private Context context;

    /** Cache lifetime of a resolved domain, ms. */
    private long expireTime = 10 * 60 * 1000L;

    /** Minimum time between two lookups of a domain whose last lookup failed, ms. */
    private long requestIntervalFailed = 30 * 1000L;

    private DNKeeperManager() {}

    public static DNKeeperManager getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        if (ctx != null) {
            // Stores the application context when there is one, else ctx itself. A null ctx is
            // ignored, so an earlier context stays.
            context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        }
    }

    /** @param expire cache lifetime in ms */
    public void init(Context ctx, int expire) {
        init(ctx);
        // A value of 0 or less is ignored and the 10-minute default stays. The value also sets the
        // TTL, in seconds, that resolve writes on each address.
        if (expire > 0) {
            expireTime = expire;
        }
    }

    public void setRequestIntervalFailed(int value) {
        // Negative values are ignored. A value of 0 lets a domain whose last lookup failed be
        // looked up again on every call.
        if (value >= 0) {
            requestIntervalFailed = value;
        }
    }

    public String getDomainName() {
        // Returns "" until init has given a context.
        return context == null ? "" : context.getString(R.string.networkkit_dnkeeper_domain);
    }

    public RequestRecord getRequestRecord(String domain) {
        RequestRecord record = TextUtils.isEmpty(domain) ? null : records.get(domain);
        // A record older than expireTime is flagged but still returned. The flag is never cleared
        // on that record; a fresh lookup replaces the whole record instead.
        if (record != null && System.currentTimeMillis() - record.getRequestTime() > expireTime) {
            record.setNeedUpdate(true);
        }
        return record;
    }

    public DnsResult queryIpsFromCache(String domain) {
        RequestRecord record = getRequestRecord(domain);
        // Returns the cached result even when it is stale and flagged for update.
        return record == null ? null : record.getDnsResult();
    }

    public boolean removeCache(String domain) {
        return !TextUtils.isEmpty(domain) && records.remove(domain) != null;
    }

    public DnsResult queryIpsSync(RequestHost host) {
        String domain = host.getDomainName();
        if (TextUtils.isEmpty(domain)) {
            return new DnsResult();
        }
        RequestRecord record = getRequestRecord(domain);
        if (record != null) {
            boolean empty = DNKeeperUtil.isIpListEmpty(record.getDnsResult());
            // The cache is used in two cases. First, it has addresses, is not stale and does not
            // contain the failed IP. Second, it is empty and less than requestIntervalFailed old
            // (30 s by default), which holds back repeat lookups after a failure. Any other case
            // resolves again.
            if ((!empty && !record.isNeedUpdate() && !containsIp(record.getDnsResult(), host.getFailIP()))
                || (empty && System.currentTimeMillis() - record.getRequestTime() < requestIntervalFailed)) {
                Logger.v(TAG, "queryIps from cache: " + domain);
                return record.getDnsResult();
            }
        }
        // Resolution runs on the pool so the caller's wait can be limited by the host's time.
        Future<DnsResult> future = executor.submit(() -> resolve(host));
        RequestRecord newRecord = new RequestRecord();
        newRecord.setFuture(future);
        DnsResult result;
        try {
            // A time of 0 or less falls back to 10000 ms. A timeout, an interrupt, or an
            // UnknownHostException wrapped in ExecutionException all lead to an empty result.
            result = future.get(host.getTime() > 0 ? host.getTime() : DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.w(TAG, "resolve " + domain + " failed: " + e.getClass().getSimpleName());
            future.cancel(true);
            result = new DnsResult();
        }
        // The time is stamped after the lookup ends. An empty result stored here makes the
        // empty-record branch above hold off new lookups for requestIntervalFailed.
        newRecord.setRequestTime(System.currentTimeMillis());
        newRecord.setDnsResult(result);
        // The new record replaces the old one even when the lookup failed, so a failure overwrites
        // cached addresses.
        records.put(domain, newRecord);
        // The caller gets a copy without the failed IP, while the cache keeps every address. With
        // addresses A and B and failIP A, the call returns only B. The next call with failIP A
        // finds A in the cache and resolves again.
        DnsResult answer = new DnsResult();
        answer.setType(result.getType());
        answer.setCreateTime(result.getCreateTime());
        for (DnsResult.Address address : result.getAddressList()) {
            if (!address.getValue().equals(host.getFailIP())) {
                answer.addAddress(address);
            }
        }
        return answer;
    }

    public void queryIpsAsync(final RequestHost host, final DNSCallback callback) {
        // Runs queryIpsSync on a pool thread, which in turn waits on a second pool task; the
        // callback also runs on that thread and may be null.
        executor.submit(() -> {
            DnsResult result = queryIpsSync(host);
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Hosts are resolved one after another, each waiting up to its own time limit. Results are
     * keyed by domain, and RequestHost equality by domain means one entry per domain.
     */
    public HashMap<String, DnsResult> batchQueryIpsSync(Set<RequestHost> hosts) {
        HashMap<String, DnsResult> results = new HashMap<>();
        for (RequestHost host : hosts) {
            results.put(host.getDomainName(), queryIpsSync(host));
        }
        return results;
    }

    private static boolean containsIp(DnsResult result, String ip) {
        // An empty failIP (the RequestHost default) matches nothing, so it never forces a new
        // lookup.
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        for (DnsResult.Address address : result.getAddressList()) {
            if (ip.equals(address.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An UnknownHostException propagates to the Future and ends up as an empty result in
     * queryIpsSync.
     */
    private DnsResult resolve(RequestHost host) throws java.net.UnknownHostException {
        DnsResult result = new DnsResult();
        result.setType(TYPE_DNKEEPER);
        result.setCreateTime(System.currentTimeMillis());
        for (InetAddress address : InetAddress.getAllByName(host.getDomainName())) {
            String ip = address.getHostAddress();
            // Only IPv4 addresses are kept. A domain that resolves only to IPv6 yields an empty
            // list and is treated like a failed lookup.
            if (address instanceof Inet4Address) {
                // The TTL is expireTime in seconds: 600 with the default 10 minutes.
                result.addAddress(new DnsResult.Address("A", ip, expireTime / 1000));
            }
        }
        return result;
    }
}
