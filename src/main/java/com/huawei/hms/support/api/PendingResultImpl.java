// A PendingResult whose request goes through the transport that the ApiClient names: await* send
// it and wait, setResultCallback posts it and hands the result to a CallbackHandler.
package com.huawei.hms.support.api;

import android.os.Looper;

import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.transport.DatagramTransport;
import com.huawei.hms.support.api.transport.IMessageEntity;
import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * R is the result handed to callers and T is the packed answer entity; subclasses turn T into R in
 * onComplete, and both type arguments are read by reflection when no entity class is passed.
 */
public abstract class PendingResultImpl<R extends Result, T extends IMessageEntity> extends PendingResult<R> {
    private static final String TAG = "PendingResultImpl";

    /**
     * Status code used when there is no transport, the wait is interrupted, or a zero code arrives
     * without a usable answer.
     */
    private static final int ERROR_INTERNAL = 907135000;

    /**
     * Status code returned when the timed wait elapses before complete runs.
     */
    private static final int ERROR_TIMEOUT = 907135004;

    private final ApiClient api;

    /**
     * Stays null if the transport class could not be built, and every call then answers with an
     * ERROR_INTERNAL result instead of sending.
     */
    private DatagramTransport transport;

    /**
     * Released once, by complete, so the waiting thread wakes when the answer arrives.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Written on the transport's callback thread and read by the waiting thread after the latch
     * releases.
     */
    private volatile R result;

    public PendingResultImpl(ApiClient api, String uri, IMessageEntity request) {
        this(api, uri, request, null);
    }

    public PendingResultImpl(ApiClient api, String uri, IMessageEntity request, Class<T> clazz) {
        this.api = api;
        // Without an explicit class, the entity type comes from the subclass's second type
        // argument, or IMessageEntity when that is not fixed.
        Class<?> entityClass = clazz != null ? clazz : entityTypeFromSubclass();
        try {
            // The transport is loaded by the class name that the ApiClient gives and must have a
            // (String, IMessageEntity, Class) constructor; LinkageError is caught as well, so a
            // class that fails to load or initialise only leaves transport null.
            transport = (DatagramTransport) Class.forName(api.getTransportName())
                    .getConstructor(String.class, IMessageEntity.class, Class.class)
                    .newInstance(uri, request, entityClass);
        } catch (Exception | LinkageError e) {
            HMSLog.e(TAG, "cannot make transport " + api.getTransportName() + ": " + e);
        }
    }

    public abstract R onComplete(T entity);

    // Type argument i (0 = R, 1 = T) as the subclass fixes it, e.g.
    // PendingResultImpl<InstallPackageResult, InstallOutParams>; null when it is not fixed.
    private Class<?> typeArgument(int i) {
        Class<?> cls = getClass();
        // Walks up to the direct subclass of PendingResultImpl, because only its generic
        // superclass carries the type arguments.
        while (cls.getSuperclass() != PendingResultImpl.class) {
            cls = cls.getSuperclass();
        }
        Type type = cls.getGenericSuperclass();
        Type arg = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : null;
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        return arg instanceof Class ? (Class<?>) arg : null;
    }

    private Class<?> entityTypeFromSubclass() {
        Class<?> cls = typeArgument(1);
        return cls != null ? cls : IMessageEntity.class;
    }

    @Override
    public final R await() {
        // Blocking on the main thread is refused; awaitOnAnyThread skips this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return awaitOnAnyThread();
    }

    @Override
    public final R await(long time, TimeUnit timeUnit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return awaitOnAnyThread(time, timeUnit);
    }

    @Override
    public final R awaitOnAnyThread() {
        if (transport == null) {
            return errorResult(ERROR_INTERNAL);
        }
        // The untimed wait uses send, while the timed wait and the callback path use post.
        transport.send(api, this::complete);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up can still see it.
            Thread.currentThread().interrupt();
            return errorResult(ERROR_INTERNAL);
        }
        return result;
    }

    @Override
    public final R awaitOnAnyThread(long time, TimeUnit timeUnit) {
        if (transport == null) {
            return errorResult(ERROR_INTERNAL);
        }
        transport.post(api, this::complete);
        try {
            // A false return means the time ran out; an answer arriving later still sets result,
            // but this call has already returned the timeout status.
            if (!latch.await(time, timeUnit)) {
                return errorResult(ERROR_TIMEOUT);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return errorResult(ERROR_INTERNAL);
        }
        return result;
    }

    @Override
    public final void setResultCallback(ResultCallback<R> callback) {
        setResultCallback(Looper.getMainLooper(), callback);
    }

    @Override
    public final void setResultCallback(Looper looper, final ResultCallback<R> callback) {
        // A null looper falls back to the main looper, and the callback is delivered through a
        // CallbackHandler on that looper.
        final CallbackHandler<R> handler = new CallbackHandler<R>(looper == null ? Looper.getMainLooper() : looper);
        if (transport == null) {
            handler.post(callback, errorResult(ERROR_INTERNAL));
            return;
        }
        transport.post(api, (code, message) -> {
            complete(code, message);
            // Reads the field that complete has just set on the same thread, so the callback
            // receives this answer.
            handler.post(callback, result);
        });
    }

    @SuppressWarnings("unchecked")
    private void complete(int code, IMessageEntity message) {
        R r = null;
        // Only code 0 with a message goes to onComplete; e.g. code 0 with a null message gives
        // ERROR_INTERNAL, and a code of 5 gives a result whose status is 5.
        if (code == 0 && message != null) {
            try {
                // A subclass's onComplete with a concrete parameter type is reached through a
                // bridge method that casts, so an answer of the wrong class throws
                // ClassCastException here and ends as an error result.
                r = onComplete((T) message);
            } catch (ClassCastException e) {
                HMSLog.e(TAG, "unexpected answer " + message.getClass().getName());
            }
        }
        result = r != null ? r : errorResult(code == 0 ? ERROR_INTERNAL : code);
        latch.countDown();
    }

    // R made by its no-arg constructor (from the subclass's type argument) with the error status.
    @SuppressWarnings("unchecked")
    private R errorResult(int code) {
        R r;
        try {
            // If the first type argument is not fixed, typeArgument returns null and the resulting
            // NullPointerException falls into the same catch, giving a ResolveResult.
            r = (R) typeArgument(0).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            r = (R) new ResolveResult<Object>();
        }
        r.setStatus(new Status(code));
        return r;
    }
}
