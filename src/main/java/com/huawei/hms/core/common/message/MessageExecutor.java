/*
 * Runs posted in-app calls one after another on a daemon thread.
 */
package com.huawei.hms.core.common.message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class MessageExecutor {
    /**
     * One worker thread means posted calls run one at a time, in the order they were submitted.
     * Being a daemon, the thread does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MessageExecutor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private MessageExecutor() {
    }

    public static <T> Future<T> execute(Callable<T> callable) {
        // An exception thrown by the callable is not raised here; it surfaces only through the
        // returned Future's get().
        return EXECUTOR.submit(callable);
    }
}
