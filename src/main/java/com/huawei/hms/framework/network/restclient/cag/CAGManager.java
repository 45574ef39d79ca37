/*
 * Maps service keys to CAG gateway hosts read from a JSON configuration file, opens warm-up
 * connections to those hosts, and records per-host failures both in memory and in shared
 * preferences. init starts an asynchronous config fetch. Its callback parses the file into a
 * key-to-host map and a host-to-count map, then pre-connects each host and restores persisted
 * error records. getCagByHost answers from the current key map and starts a refresh when the
 * config manager reports one is due. Each reload builds fresh maps and swaps them in, so every map
 * a reader sees is fully built.
 */
package com.huawei.hms.framework.network.restclient.cag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.common.CreateFileUtil;
import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.restclient.conf.ConfCallBack;
import com.huawei.hms.framework.network.restclient.conf.ConfManager;
import com.huawei.hms.framework.network.restclient.conf.ConfParams;
import com.huawei.hms.framework.network.restclient.conf.MatcherParams;
import com.huawei.hms.framework.network.restclient.hwhttp.Callback;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpClientGlobalInstance;
import com.huawei.hms.framework.network.restclient.hwhttp.Response;
import com.huawei.hms.framework.network.restclient.hwhttp.Submit;
import com.huawei.hms.framework.network.restclient.hwhttp.plugin.BasePlugin;
import com.huawei.hms.framework.network.restclient.hwhttp.plugin.PluginInterceptor;
import com.huawei.hms.framework.network.util.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CAGManager implements BasePlugin {

    /**
     * Upper bound, in characters, on configuration content read by readFromPath; 5242880 is 5 x
     * 1024 x 1024.
     */
    private static final int BUFFER_SIZE = 5242880;

    private static final String TAG = "CAGManager";

    /**
     * Cap that createConnection applies to each host's pre-connection count, so a configured 8
     * becomes 5.
     */
    private static final int MAX_CONNECTIONSIZE = 5;

    /**
     * Separator of the persisted error record host#errorTime#status, written by
     * persistenceErrorInfo and split by mapStrToErrorinfo.
     */
    private static final String SPLIT_FLAG = "#";

    /**
     * Number of '#'-separated fields a persisted record must have; any other count makes
     * mapStrToErrorinfo return null.
     */
    private static final int CAG_ERROR_INFO_SIZE = 3;

    private static final String FILE_PREFIX = "cag_";

    private static volatile CAGManager instance;

    private String preConfDomain;

    /**
     * Service key to CAG host, as parsed from the services object; replaced as a whole on each
     * reload.
     */
    private ConcurrentHashMap<String, String> cagConfigMap = new ConcurrentHashMap<>(8);

    /**
     * CAG host to pre-connection count, where -1 means no count was configured and the default
     * applies.
     */
    private ConcurrentHashMap<String, Integer> cagConnectionMap = new ConcurrentHashMap<>(8);

    /**
     * CAG host to its latest failure record; filled by downgrade and from persisted records, and
     * emptied for a host after a successful pre-connection.
     */
    private ConcurrentHashMap<String, CagInfo> cagErrorMap = new ConcurrentHashMap<>(8);

    private CAGInterceptor cagInterceptor;

    private boolean isInited = false;

    /**
     * Set while a config file is being read and parsed, so overlapping reloads are dropped rather
     * than run twice.
     */
    private volatile boolean isLoading = false;

    /**
     * In milliseconds: 30 minutes, i.e. 1,800,000.
     */
    private long timeout = 30 * 60 * 1000;

    /**
     * In milliseconds: 10 minutes, i.e. 600,000.
     */
    private long probeTime = 10 * 60 * 1000;

    /**
     * Used when a host has no non-negative configured count.
     */
    private int defaultConnectionCount = 2;

    private boolean enablepreConnection = true;

    @SuppressLint("StaticFieldLeak")
    private ConfManager confManager = ConfManager.getInstance();

    private ConfParams confParams;

    private CAGManager() {
    }

    public static CAGManager getInstance() {
        // Double-checked locking; the field is volatile, so a thread that skips the lock still
        // sees a fully constructed manager.
        if (instance == null) {
            synchronized (CAGManager.class) {
                if (instance == null) {
                    instance = new CAGManager();
                }
            }
        }
        return instance;
    }

    /**
     * get inited
     *
     * @return isInited
     */
    public boolean isInited() {
        return isInited;
    }

    /**
     * disable CAGManager
     */
    public void disable() {
        // Clearing the flag lets the next init fetch and load the configuration again.
        isInited = false;
        cagConfigMap.clear();
        cagConnectionMap.clear();
        cagErrorMap.clear();
        Logger.v(TAG, "CAGManager disable");
    }

    /**
     * get Interceptor of the plugin
     *
     * @return Interceptor
     */
    @Override
    public PluginInterceptor getInterceptor() {
        if (cagInterceptor == null) {
            cagInterceptor = new CAGInterceptor();
        }
        return cagInterceptor;
    }

    /**
     * init the CAGManager
     *
     * @param context the context of the application.
     * @param endPoint the endpoint.
     * @param preConfDomain the preConfiguration domain.
     */
    public void init(final Context context, String endPoint, String preConfDomain) {
        if (context == null) {
            throw new NullPointerException("context or endPoint must be not null.");
        }
        synchronized (this) {
            // A pre-config domain that differs from the last call's forces a full re-init; on the
            // first call no domain is stored yet, so this check is skipped.
            if (!TextUtils.isEmpty(this.preConfDomain) && !this.preConfDomain.equals(preConfDomain)) {
                this.isInited = false;
            }
            this.preConfDomain = preConfDomain;
            // Checking and setting the flag under the lock lets only one caller go on to fetch the
            // config.
            if (isInited) {
                Logger.v(TAG, "CAGManager has been inited ,return in synchronized of init");
                return;
            } else {
                isInited = true;
            }
        }
        final Context appContext = context.getApplicationContext();
        confManager.init(appContext, endPoint, preConfDomain);
        Logger.v(TAG, "CAGManager begin to get config");
        MatcherParams matcherParams = new MatcherParams.Builder().enableSdkVersion(true).enableGradID(true).build();
        confParams = new ConfParams(ConfManager.getDefaultConfigID(context), matcherParams, null);
        // The callback runs once the config file is available; it parses the file first, so that
        // createConnection then reads the freshly built host-to-count map.
        confManager.getAsynConfig(confParams, new ConfCallBack() {
            @Override
            public void onResponse(String filePath) {
                readAndLoadConf(filePath);

                // create connection
                createConnection(appContext, cagConnectionMap);
            }
        });

    }

    private void readAndLoadConf(String filePath) {
        String configInfo = null;
        // Test-and-set under the lock; a reload that arrives while another is running returns at
        // once without reading the file.
        synchronized (this) {
            if (isLoading) {
                return;
            }
            isLoading = true;
        }

        try {
            configInfo = readConfigFile(filePath);
            Logger.v(TAG, "load CAG config info success.");
        } catch (IOException e) {
            Logger.w(TAG, "read local cag cache occur error", e);
        }

        // A missing, unreadable or oversized file yields empty content and leaves the current maps
        // untouched.
        if (!TextUtils.isEmpty(configInfo)) {
            loadConfigToCache(configInfo);
        } else {
            Logger.v(TAG, "configInfo is null or empty.");
        }
        isLoading = false;
    }

    private CagInfo mapStrToErrorinfo(Context context, String cagHost) {
        if (context == null) {
            Logger.e(TAG, "context must be not null.");
            return null;
        }
        CagInfo cagInfo = new CagInfo();
        // A missing key yields the empty default, which splits into a single part, so the length
        // check below returns null.
        String storedInfo = SharePreferenceUtil.get(context, cagHost);
        String[] infoParts = storedInfo.split(SPLIT_FLAG);
        if (infoParts.length != CAG_ERROR_INFO_SIZE) {
            return null;
        }
        cagInfo.setHost(infoParts[0]);
        String errorTime = infoParts[1];
        // A non-numeric time leaves the error time unset, while digits too long for a long fall
        // back to the current time.
        if (!TextUtils.isEmpty(errorTime) && errorTime.matches("\\d+")) {
            try {
                cagInfo.setErrorTime(Long.parseLong(errorTime));
            } catch (NumberFormatException e) {
                Logger.w(TAG, "convert errorTime from String to Long catch NumberFormatException.", e);
                cagInfo.setErrorTime(System.currentTimeMillis());
            }
        }
        // Any text other than "true", ignoring case, parses as false.
        cagInfo.setStatus(Boolean.parseBoolean(infoParts[2]));
        return cagInfo;
    }

    String getCagByHost(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            Logger.e(TAG, "origin host is null.");
            return "";
        }

        // The refresh is asynchronous, so this call still answers from the map as it is now.
        if (confManager.isNeedUpdateConfig(getConfParams())) {
            confManager.getAsynConfig(getConfParams(), new ConfCallBack() {
                @Override
                public void onResponse(String filePath) {
                    readAndLoadConf(filePath);
                }
            });
        }
        // Returns null when no service key matches the host name.
        return cagConfigMap.get(hostName);
    }

    private void loadConfigToCache(String configInfo) {
        try {
            Logger.v(TAG, "conf:" + configInfo);
            // Expected layout is networkkit.networkkit_cag.services, an object mapping each key to
            // a "host[,preconnection=N]" string; a missing level throws, and the cache is kept.
            JSONObject cagServicesConfig = new JSONObject(configInfo).getJSONObject("networkkit")
                    .getJSONObject("networkkit_cag")
                    .getJSONObject("services");

            configJsonToCagMap(cagServicesConfig);

        } catch (JSONException e) {
            Logger.w(TAG, "parse JSON occur error.", e);
        }
    }

    private void configJsonToCagMap(JSONObject cagServicesConfig) throws JSONException {
        ConcurrentHashMap<String, String> tmpCagConfigMap = new ConcurrentHashMap<>(8);
        ConcurrentHashMap<String, Integer> tmpCagConnectionMap = new ConcurrentHashMap<>(8);
        Iterator<String> iterator = cagServicesConfig.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = cagServicesConfig.getString(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                Logger.e(TAG, "config file has been broken.");
                continue;
            }

            // For "cag1.example, preConnection=3", parts[0] is the host and parts[1] holds the
            // count clause.
            String[] parts = value.split(",");

            String host = parts[0].trim();
            if (TextUtils.isEmpty(host)) {
                Logger.e(TAG, "config file has been broken .");
                continue;
            }

            // -1 marks "not configured", which getConnectionCount and createConnection turn into
            // the default count.
            int preConnectionSize = -1;
            try {
                // check whether a preconnection count is given
                if (parts.length > 1) {
                    String preconnection = parts[1].toLowerCase(Locale.ENGLISH);
                    Logger.v(TAG, "config info: " + preconnection);
                    // A second part without the word preconnection drops the whole entry,
                    // including its host mapping.
                    if (!preconnection.contains("preconnection")) {
                        Logger.e(TAG, "config file has been broken");
                        continue;
                    } else {
                        // Takes the text after the first '=': "preconnection=3" gives 3. With no
                        // '=', indexOf gives -1, so the whole clause is parsed; that throws and
                        // drops the entry.
                        String num = StringUtils.substring(preconnection,
                                (preconnection.indexOf("=") + 1)).trim();
                        preConnectionSize = Integer.parseInt(num);
                        if (preConnectionSize < 0) {
                            Logger.w(TAG, "The count of preconnection should not be negative number");
                            preConnectionSize = -1;
                        }
                    }
                }
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                Logger.e(TAG, "config file has been broken and analysis preconnection error.");
                continue;
            }

            tmpCagConfigMap.put(key, host);
            // Several keys may share one host, and their counts add up. For example, 3 then 2
            // gives max(3, 5) = 5. A later -1 gives max(3, 2) = 3, and an earlier -1 is simply
            // replaced by the new value.
            Integer connectionSize = tmpCagConnectionMap.get(host);
            if (connectionSize == null || connectionSize == -1) {
                connectionSize = preConnectionSize;
            } else {
                connectionSize = Math.max(connectionSize, connectionSize + preConnectionSize);
            }
            tmpCagConnectionMap.put(host, connectionSize);

        }
        // The new configuration replaces the old configuration.
        cagConfigMap = tmpCagConfigMap;
        // Each map is swapped in as a finished object, so no reader sees a partly filled map.
        cagConnectionMap = tmpCagConnectionMap;
    }

    public ConcurrentHashMap<String, CagInfo> getCagErrorMap() {
        return cagErrorMap;
    }

    public ConfParams getConfParams() {
        return confParams;
    }

    long getProbeTime() {
        return probeTime;
    }

    /**
     * set probe time
     *
     * @param probeTime probe time
     */
    public void setProbeTime(long probeTime) {
        this.probeTime = probeTime;
    }

    long getTimeout() {
        return timeout;
    }

    /**
     * set timeout
     *
     * @param timeout timeout
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * get connection count of host
     *
     * @param hostName connection host
     * @return connection count
     */
    public int getConnectionCount(String hostName) {
        // An unknown host gives 0, a configured count is returned as is, and -1 gives the default,
        // e.g. 2.
        Integer count = cagConnectionMap.get(hostName);
        if (count == null) {
            return 0;
        }
        if (count >= 0) {
            return count;
        }
        return defaultConnectionCount;
    }

    /**
     * set default Connection Count
     *
     * @param connectionCount default Connection Count
     */
    public void setConnectionCount(int connectionCount) {
        this.defaultConnectionCount = connectionCount;
    }

    private boolean isEnablepreConnection() {
        return enablepreConnection;
    }

    /**
     * set enablepreConnection
     *
     * @param enablepreConnection enablepreConnection
     */
    public void setEnablepreConnection(boolean enablepreConnection) {
        this.enablepreConnection = enablepreConnection;
    }

    private String readConfigFile(String conFilePath) throws IOException {

        // A blank path, or a path naming a directory or nothing, yields empty content rather than
        // an error.
        if (!TextUtils.isEmpty(conFilePath)) {
            File file = CreateFileUtil.newFile(conFilePath);
            if (file.exists() && file.isFile()) {
                return readFromPath(conFilePath);
            }
        }

        return "";
    }

    private String readFromPath(String conFilePath) throws IOException {
        if (TextUtils.isEmpty(conFilePath)) {
            return "";
        }
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                CreateFileUtil.newFileInputStream(conFilePath), "UTF-8"));
            StringBuilder tmpBuffer = new StringBuilder();
            char[] readChars = new char[1024];
            int read;
            // Reads in 1024-char chunks; once the total passes BUFFER_SIZE, the whole read is
            // abandoned and empty content returned.
            while ((read = bufferedReader.read(readChars)) > 0) {
                tmpBuffer.append(new String(readChars, 0, read));
                if (tmpBuffer.length() > BUFFER_SIZE) {
                    Logger.e(TAG, "readFromPath failed,file content is very big.");
                    return "";
                }
            }
            return tmpBuffer.toString();
        } catch (IOException e) {
            Logger.e(TAG, "this method readToBuffer occur error.", e);
            // Rethrown so that readAndLoadConf logs it and treats the content as absent; the
            // reader is closed in either case.
            throw e;
        } finally {
            IoUtils.closeSecure(bufferedReader);
        }
    }

    void preConnection(Context context, String host, int preConnectionSize) {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Submit submit, Throwable e) {
                Logger.e(TAG, "the CAG preConnection is error!", e);
                // A failed or unsuccessful pre-connection marks the host as failed, with no source
                // host recorded.
                downgrade(host, null, CAGManager.getInstance());
            }

            @Override
            public void onResponse(Submit submit, Response response) {
                if (response.isSuccessful()) {
                    Logger.v(TAG, "CAG %s preconnect success.", host);
                    // cag preconnection success.
                    if (cagErrorMap.containsKey(host)) {
                        Logger.v(TAG, host + " preconnect success and remove host from cag error info.");
                        cagErrorMap.remove(host);
                    }
                    SharePreferenceUtil.remove(context, host);
                } else {
                    Logger.v(TAG, "cag preconnect failed.And the error code is: %s", response.getCode());
                    downgrade(host, null, CAGManager.getInstance());
                }
            }
        };
        // The host is dialled over https with the requested number of connections.
        HttpClientGlobalInstance.getInstance().connect("https://" + host, preConnectionSize, callback);
    }

    private void createConnection(Context context, Map<String, Integer> cagConnectionMap) {
        // An empty config opens no connections and restores no error records.
        if (cagConnectionMap == null || cagConnectionMap.size() == 0) {
            Logger.v(TAG, "cagConnectionMap is null.");
            return;
        }

        if (isEnablepreConnection()) {
            for (Map.Entry<String, Integer> entry : cagConnectionMap.entrySet()) {
                // Null or negative counts take the default; every count is then capped at
                // MAX_CONNECTIONSIZE.
                int preconnectionCount = defaultConnectionCount;
                if (entry.getValue() != null && entry.getValue() >= 0) {
                    preconnectionCount = entry.getValue();
                }
                preconnectionCount = preconnectionCount > MAX_CONNECTIONSIZE ? MAX_CONNECTIONSIZE : preconnectionCount;
                Logger.v(TAG, entry.getKey() + " connectionSize : %s", preconnectionCount);
                preConnection(context, entry.getKey(), preconnectionCount);
            }
        }

        // Restore the persisted error information of each CAG host into the error map.
        for (String cagHost : cagConnectionMap.keySet()) {
            // Hosts with no stored record, or a malformed one, are skipped.
            CagInfo errorInfo = mapStrToErrorinfo(context, cagHost);
            if (errorInfo != null) {
                cagErrorMap.put(cagHost, errorInfo);
                Logger.v(TAG, " cagErrorMap put cagHost: " + cagHost);
            }
        }
    }

    void downgrade(String cagHost, String src, CAGManager cagManager) {
        // The record is keyed by the CAG host, while its own host field holds src.
        CagInfo cagInfo = new CagInfo();
        cagInfo.setHost(src);
        cagInfo.setErrorTime(System.currentTimeMillis());
        cagInfo.setStatus(false);
        cagManager.getCagErrorMap().put(cagHost, cagInfo);

        // Persisting the record lets createConnection restore this failure in a later run.
        persistenceErrorInfo(ContextUtil.getContext(), cagInfo, cagHost);
    }

    private void persistenceErrorInfo(Context context, CagInfo errorInfo, String cagHost) {
        if (context != null) {
            // The three '#'-joined fields match what mapStrToErrorinfo splits and checks.
            SharePreferenceUtil.set(context, cagHost, errorInfo.getHost() + SPLIT_FLAG
                + errorInfo.getErrorTime() + SPLIT_FLAG
                + errorInfo.isStatus());
        }
    }
}
