/*
 * Specializes PendingResultImpl so that a decoded response entity of type T reaches callers
 * wrapped in a ResolveResult. build is a factory that forwards to the protected constructor.
 * onComplete builds the result object for an entity, and the deprecated get blocks through await
 * and then unwraps the entity.
 */
package com.huawei.hms.support.api;

import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * Asynchronous interface result with analysis function
 * 
 * @param <T> type
 */
public class ResolvePendingResult<T extends IMessageEntity> extends PendingResultImpl<ResolveResult<T>, T>
{
    protected ResolvePendingResult(ApiClient apiClient, String api, IMessageEntity request, Class<T> clazz)
    {
        super(apiClient, api, request, clazz);
    }

    public static <R extends IMessageEntity> ResolvePendingResult<R> build(ApiClient apiClient,
        String api,
        IMessageEntity request,
        Class<R> clazz)
    {
        return new ResolvePendingResult<R>(apiClient, api, request, clazz);
    }

    @Override
    public ResolveResult<T> onComplete(T entity)
    {
        // A completed entity is always reported with Status.SUCCESS, whatever the entity holds.
        ResolveResult<T> result = new ResolveResult<T>(entity);
        result.setStatus(Status.SUCCESS);
        return result;
    }

    @Deprecated
    public T get()
    {
        Result result = await();
        // If await returns some other Result type, this empty ResolveResult is used instead, so
        // get returns null rather than throwing.
        ResolveResult<T> resolveResult = new ResolveResult<T>();
        if (result instanceof ResolveResult<?>)
        {
            resolveResult = (ResolveResult<T>)result;
        }
        return resolveResult.getValue();
    }
}
