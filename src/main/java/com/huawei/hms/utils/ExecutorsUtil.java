/*
 * The app's named executors: one thread each for connect, tracker and auth-service work, and a
 * small shared pool; all threads are daemons.
 */
package com.huawei.hms.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ExecutorsUtil {
    /**
     * One thread per executor runs its tasks one at a time in submission order.
     */
    private static final ExecutorService CONNECT = Executors.newSingleThreadExecutor(factory("ConnectThread"));

    private static final ExecutorService TRACKER = Executors.newSingleThreadExecutor(factory("TrackerThread"));

    private static final ExecutorService AUTH = Executors.newSingleThreadExecutor(factory("AuthServiceThread"));

    /**
     * Four threads, and all of them share the name DefaultPool.
     */
    private static final ExecutorService DEFAULT = Executors.newFixedThreadPool(4, factory("DefaultPool"));

    private ExecutorsUtil() {
    }

    /**
     * Daemon threads do not keep the process's JVM alive when only they are left running.
     */
    static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Exposed only as an Executor, so callers get execute and not the shutdown or submit methods.
     */
    public static Executor getConnectThreadExecutor() {
        return CONNECT;
    }

    public static Executor getTrackerThreadExecutor() {
        return TRACKER;
    }

    public static Executor getAuthServiceThreadExecutor() {
        return AUTH;
    }

    /**
     * Exposed as an ExecutorService, unlike the others, so callers can also submit tasks and get
     * Futures.
     */
    public static ExecutorService getDefaultThreadPool() {
        return DEFAULT;
    }
}
