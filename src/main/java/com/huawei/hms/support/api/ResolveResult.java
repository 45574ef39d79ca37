package com.huawei.hms.support.api;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

/**
 * Result class with analytic function
 * 
 * @param <T> Result type
 */
public class ResolveResult<T> extends Result
{
    private T entity = null;
    
    public ResolveResult(T entity)
    {
        this.entity = entity;
    }
    
    public ResolveResult(Status status, T entity)
    {
        super(status);
        this.entity = entity;
    }

    public ResolveResult()
    {
        
    }

    /**
     * @return value of the asynchronous operation result.
     */
    public T getValue()
    {
        return entity;
    }

    
}
