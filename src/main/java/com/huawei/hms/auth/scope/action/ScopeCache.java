/*
 * Per-app AppScope cache, kept in memory and saved in the app's private files. An entry whose cache
 * time has run out is fetched again from the app-registration server (address from
 * Server.getOpenGatewayServerUrl), keeping the app's tokens and authorised scopes. Wire format:
 * POST {ROOT}/scope {"appId","packageName","transactionId"} ->
 * {"rtnCode":0,"certFingerprint":HEX,"h5":bool,"scopes":[{"name","uri","default"}]}.
 */
package com.huawei.hms.auth.scope.action;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.auth.ping.NetWorkUtil;
import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.auth.scope.bean.ResultInfo;
import com.huawei.hms.auth.scope.bean.Scope;
import com.huawei.hms.auth.scope.dns.IPUtil;
import com.huawei.hms.config.Server;
import com.huawei.hms.context.AppContext;
import com.huawei.hms.dnsbackup.Address;
import com.huawei.hms.dnsbackup.DNSBackup;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every non-private instance method is synchronized on the instance, so loading, updating and
 * saving the map happen one caller at a time. The static fetch and HTTP helpers run inside that
 * lock during onConnected.
 */
public class ScopeCache {
    private static final String TAG = "ScopeCache";

    private static final String CACHE_FILE = "app_scope.cache";

    private static final int TIMEOUT = 10000;

    /**
     * Null until entries() first loads it from the file; save writes nothing while it is still
     * null.
     */
    private HashMap<String, AppScope> cache;

    /**
     * The app's AppScope: the cached one while its cache time lasts, else (queryServer) fetched
     * again from the server; null when it cannot be had.
     */
    public synchronized AppScope onConnected(String appID, boolean queryServer, String transactionId, String uri,
            String packageName) {
        // An empty appID returns null without loading or touching the cache.
        if (TextUtils.isEmpty(appID)) {
            return null;
        }
        AppScope entry = entries().get(appID);
        // When queryServer is false, the cached entry is returned even if it has expired, or null
        // if there is none. When it is true, only a fresh entry skips the server.
        if (!queryServer || (entry != null && !isExpired(entry))) {
            return entry;
        }
        // A failed fetch returns null even when a stale entry exists, and that entry stays cached
        // unchanged.
        AppScope fetched = fetch(appID, transactionId, uri, packageName);
        if (fetched == null) {
            return null;
        }
        // An existing entry is updated in place, so its other fields such as tokens survive; only
        // an app with no entry gets a new one.
        if (entry == null) {
            entry = new AppScope();
            entry.setAppID(appID);
            cache.put(appID, entry);
        }
        entry.setCertFingerprint(fetched.getCertFingerprint());
        entry.setPermissionMap(fetched.getPermissionMap());
        entry.setH5(fetched.isH5());
        // The new timestamp plus the reset expiry make isExpired false until that expiry length
        // has passed.
        entry.setTimestamp(System.currentTimeMillis());
        entry.resetCacheExpiryTimestamp();
        // Each successful fetch rewrites the whole cache file.
        save();
        return entry;
    }

    synchronized List<String> expiredAppIDs() {
        List<String> ids = new ArrayList<String>();
        for (AppScope entry : entries().values()) {
            if (isExpired(entry)) {
                ids.add(entry.getAppID());
            }
        }
        return ids;
    }

    /** Makes the entry due for refetching. */
    synchronized void expire(String appID) {
        // isExpired then tests now >= 0 + expiry length, so the entry is due as soon as the clock
        // is past that length, and the next onConnected with queryServer refetches it.
        AppScope entry = entries().get(appID);
        if (entry != null) {
            entry.setTimestamp(0);
        }
    }

    /**
     * Removes the entry from memory only; the file keeps it until the next save.
     */
    synchronized AppScope remove(String appID) {
        return entries().remove(appID);
    }

    private static boolean isExpired(AppScope entry) {
        // Example: timestamp 1000 and expiry 500 give an expiry point of 1500, so at 1500 or later
        // the entry counts as expired.
        return System.currentTimeMillis() >= entry.getTimestamp() + entry.getCacheExpiryTimestamp();
    }

    /**
     * Loads lazily on first use; every caller is synchronized, so this runs under the instance
     * lock.
     */
    private Map<String, AppScope> entries() {
        if (cache == null) {
            cache = load();
        }
        return cache;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, AppScope> load() {
        File file = cacheFile();
        if (file != null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, AppScope>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                HMSLog.e(TAG, "load scope cache failed, starting empty: " + e.getMessage());
            }
        }
        return new HashMap<String, AppScope>();
    }

    synchronized void save() {
        File file = cacheFile();
        // With no context or no loaded map nothing is written; a write failure is only logged,
        // which leaves memory and file out of step.
        if (file == null || cache == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(cache);
        } catch (IOException e) {
            HMSLog.e(TAG, "save scope cache failed: " + e.getMessage());
        }
    }

    private static File cacheFile() {
        Context context = AppContext.getCoreBaseContext();
        // The file lives in the app's private files directory; without the core base context there
        // is no file.
        return context == null ? null : new File(context.getFilesDir(), CACHE_FILE);
    }

    private static AppScope fetch(String appID, String transactionId, String uri, String packageName) {
        // Only checks that an active network exists; whether it is connected is not examined here.
        if (NetWorkUtil.getNetworkInfo(AppContext.getCoreBaseContext()) == null) {
            HMSLog.e(TAG, "no network, cannot get the scope of " + appID);
            return null;
        }
        // Starts as failure -1 and is logged in finally on every path, including the early
        // returns.
        ResultInfo resultInfo = new ResultInfo(-1);
        try {
            String root = Server.getOpenGatewayServerUrl();
            if (TextUtils.isEmpty(root)) {
                resultInfo.setFailInfo("no server address");
                return null;
            }
            URL url = new URL(root + "/scope");
            // The host is recorded first; the backup path overwrites it with each IP it tries.
            resultInfo.setIPAddress(url.getHost());
            String body = new JSONObject().put("appId", appID).put("packageName", packageName)
                    .put("transactionId", transactionId).toString();
            String resp;
            // Only an unknown host switches to backup DNS; other I/O errors go straight to the
            // catch below.
            try {
                resp = post(url, null, body);
            } catch (UnknownHostException e) {
                resp = postByBackupDns(url, body, resultInfo);
            }
            // parse returns null for a non-zero rtnCode after storing that code in resultInfo, so
            // the success record is skipped.
            AppScope scope = parse(new JSONObject(resp), resultInfo);
            if (scope != null) {
                resultInfo.setResultInfo(0, 0, null);
            }
            return scope;
        } catch (IOException | JSONException | RuntimeException e) {
            // Keeps any error code parse already set and adds the exception type and message.
            resultInfo.setResultInfo(-1, resultInfo.getErrorCode(), e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } finally {
            HMSLog.i(TAG, "get scope of " + appID + " for " + uri + ": " + resultInfo.getResultInfo());
        }
    }

    /**
     * Tries each backup-DNS IP in order and returns the first answer, skipping entries that are
     * not IPs. If all attempts fail the last failure is thrown, or an UnknownHostException for the
     * host when there was no IP to try.
     */
    private static String postByBackupDns(URL url, String body, ResultInfo resultInfo) throws IOException {
        List<Address> addresses = DNSBackup.DNSBackupApi.syncQueryDNS(url.getHost());
        IOException last = new UnknownHostException(url.getHost());
        for (Address address : addresses) {
            if (!address.isIP()) {
                continue;
            }
            // IPv6 literals need brackets inside a URL; protocol, port and path are kept from the
            // original URL.
            String ip = IPUtil.isIPV6(address.getAddress()) ? "[" + address.getAddress() + "]" : address.getAddress();
            resultInfo.setIPAddress(ip);
            try {
                // The original host name goes in the Host header, so the server sees the same host
                // as it would with normal DNS.
                return post(new URL(url.getProtocol(), ip, url.getPort(), url.getFile()), url.getHost(), body);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private static String post(URL url, String host, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // Ten seconds each for connect and read.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (host != null) {
                conn.setRequestProperty("Host", host);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Bodies with status 400 and above come from the error stream and are still returned,
            // leaving parse to judge rtnCode; a null stream becomes an IOException naming the
            // status.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream is = in) {
                byte[] chunk = new byte[4096];
                for (int n; (n = is.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static AppScope parse(JSONObject resp, ResultInfo resultInfo) throws JSONException {
        // A missing rtnCode counts as -1, a failure, and errMsg is stored in resultInfo.
        int rtnCode = resp.optInt("rtnCode", -1);
        if (rtnCode != 0) {
            resultInfo.setResultInfo(-1, rtnCode, resp.optString("errMsg"));
            return null;
        }
        Map<String, Scope> permissionMap = new HashMap<String, Scope>();
        JSONArray scopes = resp.optJSONArray("scopes");
        for (int i = 0; scopes != null && i < scopes.length(); i++) {
            // Each scope must have a uri, since getString throws JSONException and fails the whole
            // fetch; entries are keyed by uri, so a later duplicate replaces an earlier one.
            JSONObject jo = scopes.getJSONObject(i);
            Scope scope = new Scope();
            scope.setName(jo.optString("name"));
            scope.setURI(jo.getString("uri"));
            scope.setDefalut(jo.optBoolean("default"));
            permissionMap.put(scope.getURI(), scope);
        }
        AppScope scope = new AppScope();
        // certFingerprint is required too; h5 and each scope's default read as false when absent.
        scope.setCertFingerprint(resp.getString("certFingerprint"));
        scope.setPermissionMap(permissionMap);
        scope.setH5(resp.optBoolean("h5"));
        return scope;
    }
}
