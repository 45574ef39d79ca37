/*
 * Abstract handle to a result R that arrives later: callers block with await, optionally bounded
 * by a timeout, or register a callback, optionally on a given Looper.
 */
package com.huawei.hms.support.api.client;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    public abstract R await();

    public abstract R await(long time, TimeUnit timeUnit);

    public abstract void setResultCallback(ResultCallback<R> resultCallback);

    public abstract void setResultCallback(Looper looper, ResultCallback<R> resultCallback);

    public abstract R awaitOnAnyThread();

    public abstract R awaitOnAnyThread(long time, TimeUnit timeUnit);
}
