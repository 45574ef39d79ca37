/*
 * Hands a result to a ResultCallback, either right away on the calling thread through send or
 * later on the handler's looper thread through post. post wraps the callback and result in a Pair
 * inside a message with code 1, and handleMessage unwraps it and calls send.
 */
package com.huawei.hms.support.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.ResultCallback;

/**
 * Callback message scheduler
 * 
 * @param <R> result type
 */
class CallbackHandler<R extends Result> extends Handler
{
    /**
     * With no looper given, the handler binds to the main looper, so results that are posted reach
     * their callbacks on the main thread.
     */
    public CallbackHandler()
    {
        this(Looper.getMainLooper());
    }
    
    public CallbackHandler(Looper looper)
    {
        super(looper);
    }
    
    /**
     * Returns at once; the callback runs when the looper reaches this message.
     */
    public void post(ResultCallback<? super R> callback, R result)
    {
        sendMessage(obtainMessage(1, new Pair<ResultCallback<? super R>, R>(callback, result)));
    }
    
    public void send(ResultCallback<? super R> callback, R result)
    {
        callback.onResult(result);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg)
    {
        // Any message code other than 1 is ignored.
        if (msg.what == 1)
        {
            Pair<ResultCallback<R>, R> pair = (Pair<ResultCallback<R>, R>)msg.obj;
            send(pair.first, pair.second);
        }
    }
    
}
