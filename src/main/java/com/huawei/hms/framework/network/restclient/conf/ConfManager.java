/*
 * Keeps one process-wide manager that maps a config id to the path of a locally cached config
 * file, fetching a new file from the configured domain when the cached one is missing or older
 * than its allowed duration. init must run first: it sets the context, app id, domain, save path
 * and the preference store, and until then getConfig returns an empty string. getConfig reads the
 * stored path and metadata for the request's key, decides whether the file is stale, and if so
 * runs a FetchConfHandler task on the shared thread pool. Concurrent callers for the same key
 * share one task through runningHandler and wait at most 10000 ms for it. getAsynConfig runs the
 * same getConfig on the pool and hands its result to the callback.
 */
package com.huawei.hms.framework.network.restclient.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.framework.common.CheckParamUtils;
import com.huawei.hms.framework.common.CreateFileUtil;
import com.huawei.hms.framework.common.ExecutorsUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.conf.request.FetchConfHandler;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpClientGlobalInstance;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

/**
 * 配置获取管理类
 *
 */
public class ConfManager {
    private static final String TAG = "ConfManager";

    private static final String THREAD_NAME = "Conf_ConfManager";

    /**
     * Lower bound, in hours, for a stored update duration; values outside 1..MAX_DURATION fall
     * back to the default in isNeedUpdateConfig.
     */
    private static final long MIN_DURATION = 1;

    /**
     * Max duration
     */
    private static final long MAX_DURATION = 99999l;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ConfManager instance;

    /**
     * Running handler map
     */
    private ConcurrentHashMap<String, Future<String>> runningHandler = new ConcurrentHashMap<String, Future<String>>(
        8);

    /**
     * Guards the lookup and submit of a fetch in getConfig, so that callers asking for the same
     * key at once end up waiting on one fetch task.
     */
    private final Object lock = new Object();

    /**
     * Cached pool shared by asynchronous lookups and remote fetches; a fetch submitted from inside
     * an asynchronous lookup runs on another pool thread.
     */
    private ExecutorService taskExecutor;

    private Context context;

    /**
     * Config domain value
     */
    private String domain;

    /**
     * A random UUID, regenerated on every init call.
     */
    private String traceId;

    private String appID;

    /**
     * Save root path value
     */
    private String savePath;

    /**
     * Default verify params
     */
    private VerifyParams defaultVerifyParams;

    /**
     * Null until init; getConfig and isNeedUpdateConfig check it before use, while other methods
     * assume init has run.
     */
    private ConfSharePreference sp;

    private ConfManager() {
        defaultVerifyParams = new VerifyParams();
        taskExecutor = ExecutorsUtils.newCachedThreadPool(THREAD_NAME);
    }

    /**
     * Gets instance
     *
     * @return the
     */
    public static ConfManager getInstance() {
        // Double-checked locking: only the first caller takes the class lock, and the second null
        // check stops two racing threads from each creating a manager.
        if (instance == null) {
            synchronized (ConfManager.class) {
                if (instance == null) {
                    instance = new ConfManager();
                }
            }
        }
        return instance;
    }

    /**
     * Init the config manager
     *
     * @param ctx
     * @param confAppID
     * @param confDomain
     */
    public void init(Context ctx, String confAppID, String confDomain) {
        // All three arguments must be non-null; an empty domain passes this check.
        CheckParamUtils.checkNotNull(ctx, "context == null");
        CheckParamUtils.checkNotNull(confAppID, "appID == null");
        CheckParamUtils.checkNotNull(confDomain, "confDomain == null");
        this.context = ctx.getApplicationContext();
        this.appID = confAppID;
        // An empty domain leaves the previous domain in place; if none was ever set, getConfig
        // never fetches remotely and only returns stored paths.
        if (!TextUtils.isEmpty(confDomain)) {
            this.domain = confDomain;
        }
        HttpClientGlobalInstance.getInstance().init(ctx);

        traceId = getDefaultTraceID();
        Logger.v(TAG, "traceId: " + traceId);
        // The save path is set only once, so later init calls keep the first cache directory.
        if (savePath == null) {
            savePath = CreateFileUtil.getCacheDirPath(ctx);
        }
        sp = new ConfSharePreference(ctx, ConfSharePreference.CONFIG_ATTRIBUTES);
        // The store returns "" for a missing key, so on first use, or after a domain change, the
        // stored domain differs and every stored entry and cached file is removed.
        if (!sp.get(Constant.CONFIG, Constant.DOMAIN).equals(domain)) {
            deleteOldConfig(domain);
        }
    }

    private void deleteOldConfig(String conf) {
        // The entries are read before the clear below so that the cached file paths can still be
        // found and deleted afterwards.
        Map<String, ?> confMap = sp.getAll();
        if (confMap == null) {
            return;
        }
        // The gray id is read, or created, before the clear and written back after it, so a domain
        // change keeps the same gray buckets.
        String grayID = getGrayID();
        sp.edit().clear().commit();
        sp.set(Constant.CONFIG, Constant.GRAYID, grayID);
        sp.set(Constant.CONFIG, Constant.DOMAIN, conf);
        // Every entry whose key contains "storagePath" holds a cached file path, and that file is
        // deleted.
        for (Map.Entry<String, ?> entry : confMap.entrySet()) {
            if (entry.getKey().contains(Constant.STORAGEPATH) && entry.getValue() != null) {
                Logger.v(TAG, "old config file is deleted:"
                    + CreateFileUtil.newFile((String) entry.getValue()).delete());
            }
        }
    }

    /**
     * 通过配置id匹配参数从服务器获取最新的配置信息，异步获取 如果请求的配置已在本地存在，且未到配置更新时间，将不重新获取网络最新配置
     *
     * @param confID
     * @param matcherParams
     * @param confCallBack
     */
    public void getAsynConfig(final String confID, final MatcherParams matcherParams, VerifyParams verifyParams,
        final ConfCallBack confCallBack) {
        // The callback is checked on the caller's thread, so a null callback fails before anything
        // is queued.
        CheckParamUtils.checkNotNull(confCallBack, "callback is null");
        if (verifyParams == null) {
            verifyParams = defaultVerifyParams;
        }
        final ConfParams confParams = new ConfParams(confID, matcherParams, verifyParams);
        getAsynConfig(confParams, confCallBack);
    }

    /**
     * 通过配置ID和拼装的MatcherParams获取配置信息，异步获取 该函数要求传递ConfParams参数，此参数由开发者手动构造，具体详见MatcherParams，ConfParams相关说明
     *
     * @param confParams
     * @param confCallBack
     */
    public void getAsynConfig(final ConfParams confParams, final ConfCallBack confCallBack) {
        CheckParamUtils.checkNotNull(confCallBack, "callback is null");
        // The returned future is only logged; the callback runs on a pool thread, and an exception
        // from getConfig or the callback stays inside the discarded future.
        Logger.v(TAG, "future=" + taskExecutor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String conf = getConfig(confParams);
                confCallBack.onResponse(conf);
                return conf;
            }
        }));
    }

    /**
     * 通过配置id匹配参数从服务器获取最新的配置信息，同步方式获取 如果请求的配置已在本地存在，且未到配置更新时间，将不重新获取网络最新配置
     *
     * @param confID
     * @param matcherParams
     * @return
     */
    public String getConfig(String confID, MatcherParams matcherParams, VerifyParams verifyParams) {
        if (verifyParams == null) {
            verifyParams = defaultVerifyParams;
        }
        ConfParams confParams = new ConfParams(confID, matcherParams, verifyParams);
        return getConfig(confParams);
    }

    /**
     * 删除旧的配置文件
     *
     * @param newPath 文件路径
     */
    private void deleteOldFile(String newPath) {
        // An empty path is skipped.
        if (!TextUtils.isEmpty(newPath) && CreateFileUtil.newFile(newPath).delete()) {
            Logger.v(TAG, "old config file has been deleted.");
        }
    }

    /**
     * 通过配置ID和拼装的MatcherParams获取配置信息，同步方式获取 该函数要求传递ConfParams参数，此参数由开发者手动构造，具体详见MatcherParams，ConfParams相关说明
     *
     * @param confParams The Conf params
     * @return config string
     * @see ConfParams#getHashKey()
     */
    public String getConfig(final ConfParams confParams) {
        // Before init there is no store, so callers get an empty string instead of a path.
        if (sp == null) {
            Logger.e(TAG, "fail get config SharePreference");
            return Constant.EMPTY_STRING;
        }
        // The key is the config id, so requests with the same id but different matcher params
        // share one cached file and one in-flight fetch.
        String key = confParams.getHashKey();
        Logger.v(TAG, "key:" + key);
        Logger.v(TAG, "confParams:" + confParams.toString());
        String configPath = sp.get(key, Constant.STORAGEPATH);
        Logger.v(TAG, "local file :" + ((configPath == null) ? Constant.EMPTY_STRING : configPath));
        // A fresh local file is returned at once with no network call.
        if (!isNeedUpdateConfig(key, configPath)) {
            return configPath;
        }
        String result = null;
        // Without a domain no fetch is tried, and the stored path, which may be stale or empty, is
        // returned.
        if (!TextUtils.isEmpty(domain)) {
            Future<String> future = null;
            synchronized (lock) {
                future = runningHandler.get(key);
                if (future == null) {
                    Logger.v(TAG, "Thread id:" + Thread.currentThread().getId() + " create request");
                    Callable<String> callable = new Callable<String>() {
                        @Override
                        public String call() {
                            return new FetchConfHandler(domain, confParams, savePath).fetchRemoteConfig();
                        }
                    };
                    future = taskExecutor.submit(callable);
                    // If a future is already registered for the key, that one is waited on
                    // instead; the task just submitted still runs.
                    Future<String> raceFuture = runningHandler.putIfAbsent(key, future);
                    future = raceFuture == null ? future : raceFuture;
                } else {
                    Logger.v(TAG, "Thread id:" + Thread.currentThread().getId() + " exist request");
                }
            }

            try {
                // Any of the four caught exceptions leaves result null, so the stored path is
                // returned.
                result = future.get(Constant.DEFAULT_TIMEOUT, Constant.DEFAULT_TIMEOUT_UNIT);
            } catch (InterruptedException e) {
                Logger.e(TAG, "fetch remote config exception:" + e.getClass().getSimpleName());
            } catch (TimeoutException e) {
                Logger.e(TAG, "fetch remote config exception:" + e.getClass().getSimpleName());
            } catch (ExecutionException e) {
                Logger.e(TAG, "fetch remote config exception:" + e.getClass().getSimpleName());
            } catch (CancellationException e) {
                Logger.e(TAG, "fetch remote config exception:" + e.getClass().getSimpleName());
            } finally {
                // cancel(false) never interrupts a fetch that is running, so a timed-out fetch
                // goes on in the background; on a finished future it has no effect.
                future.cancel(false);
            }
            // Every waiting thread removes the key after its wait, so the next stale lookup
            // submits a new fetch.
            runningHandler.remove(key);
        }
        // A non-empty result is the new file's path: for example, stored "/cache/a" and fetched
        // "/cache/b" delete "/cache/a" and return "/cache/b".
        if (!TextUtils.isEmpty(result)) {
            Logger.v(TAG, "Thread id:" + Thread.currentThread().getId()
                + "fetch remote config success, replace the local cache config");
            deleteOldFile(configPath);
            configPath = result;
        }
        return configPath;
    }

    /**
     * Gets the config file last modified date
     *
     * @param key The key
     * @return last modified
     */
    private long getLastModified(String key) {
        // Missing, non-numeric or negative values give 0; the digit check leaves only overflow,
        // such as a 20-digit value, to the catch.
        String lastModifiedString = sp.get(key, Constant.LASTMODIFIED);

        long lastModified = 0;
        if (!TextUtils.isEmpty(lastModifiedString) && lastModifiedString.matches("\\d+")) {
            try {
                lastModified = Long.parseLong(lastModifiedString);
            } catch (NumberFormatException e) {
                Logger.w(TAG, "convert lastModified from String to Long catch NumberFormatException.", e);
            }
        }
        return lastModified;
    }

    /**
     * Clears the duration, last-modified, if-none-match and file-version entries for the key, but
     * leaves its stored path.
     */
    private void clearConfigMetaData(String key) {
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            editor.remove(key
                + "_"
                + Constant.DURATION)
                .remove(key
                    + "_"
                    + Constant.LASTMODIFIED)
                .remove(key
                    + "_"
                    + Constant.IFNONEMATCH)
                .remove(key
                    + "_"
                    + Constant.FILE_VERSION)
                .apply();
        }
    }

    public boolean isNeedUpdateConfig(ConfParams confParams) {
        // Returns false before init or for null params, so "no update" is also the answer when
        // nothing can be checked.
        if (sp == null || confParams == null) {
            return false;
        }
        String key = confParams.getHashKey();
        String configPath = sp.get(key, Constant.STORAGEPATH);
        return isNeedUpdateConfig(key, configPath);
    }

    /**
     * Whether or not it is necessary to obtain the new config again
     *
     * @param key The key
     * @return need update config
     */
    private boolean isNeedUpdateConfig(String key, String configPath) {
        // A zero timestamp, or a stored path whose file is gone, counts as stale, and the key's
        // metadata is cleared first.
        long lastModified = getLastModified(key);
        if (lastModified == 0 || !isFileExists(configPath)) {
            clearConfigMetaData(key);
            Logger.v(TAG, "file isn't exists.");
            return true;
        }

        // Get update duration, the default interval is seven days
        long durationHours = Constant.CONFIG_DEFAULT_CHECKDURATION;
        String durationString = sp.get(key, Constant.DURATION);
        // The stored duration is in hours and is used only when it is in 1..99999.
        if (!TextUtils.isEmpty(durationString) && durationString.matches("\\d+")) {
            try {
                long sdkDuration = Long.parseLong(durationString);
                if (sdkDuration >= MIN_DURATION && sdkDuration <= MAX_DURATION) {
                    durationHours = sdkDuration;
                } else {
                    Logger.v(TAG, "duration's value out of range");
                }
            } catch (NumberFormatException e) {
                Logger.w(TAG, "convert duration from String to Long catch NumberFormatException.", e);
            }
        }
        Logger.v(TAG, "checkDuration: " + durationHours);
        long now = System.currentTimeMillis();
        // The absolute difference also makes a clock set far back count as stale. Example:
        // duration 24 and a file written 25 hours ago gives 90,000,000 ms > 86,400,000 ms, so
        // true.
        return (Math.abs(now - lastModified) > (durationHours * 3600L * 1000));
    }

    private boolean isFileExists(String configPath) {
        // An empty path counts as existing, so with no stored path only the timestamp decides.
        if (!TextUtils.isEmpty(configPath)) {
            return CreateFileUtil.newFile(configPath).exists();
        } else {
            return true;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getTraceId() {
        // Before init each call returns a new random UUID.
        return traceId == null ? getDefaultTraceID() : traceId;
    }

    /**
     * Gets the default config id
     *
     * @param context
     * @return default config id
     */
    public static String getDefaultConfigID(Context context) {
        // Package name followed by "_networkkit_config".
        return context.getPackageName() + Constant.DEFAULT_CONFIGID_SUFFIX;
    }

    private static String getDefaultTraceID() {
        return UUID.randomUUID().toString();
    }

    public String getAppID() {
        // Falls back to the package name, which needs the context set by init.
        return appID == null ? context.getPackageName() : appID;
    }

    public ConfSharePreference getSharePreference() {
        return sp;
    }

    /**
     * Gets grayid if grayid exist,get grayid from SharePreference, else get tranceId as grayid
     *
     * @return grayid
     */
    String getGrayID() {
        // The gray id is stored under "config_grayid". It is created from the trace id on first
        // use and kept across init calls and domain changes. Before init the result is an empty
        // string.
        String gray = Constant.EMPTY_STRING;
        if (sp != null) {
            gray = sp.get(Constant.CONFIG, Constant.GRAYID);
            if (TextUtils.isEmpty(gray)) {
                gray = getTraceId();
                sp.set(Constant.CONFIG, Constant.GRAYID, gray);
            }
        }
        return gray;
    }

    public void addVerifyParam(String key, String value) {
        // Changes the shared default used by every request that passes null verify params.
        defaultVerifyParams.addVerifyParam(key, value);
    }

    VerifyParams getDefaultVerifyParams() {
        return defaultVerifyParams;
    }
}
