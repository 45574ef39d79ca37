/*
 * Runs the auth service's callback and request tasks on a single executor taken from
 * ExecutorsUtil. execute submits a task and swallows any failure to submit it.
 */
package com.huawei.hms.support.api.auth;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.ExecutorsUtil;

import java.util.concurrent.Executor;

/**
 * Thread operation class, used to operate thread
 */
public class AuthThread
{
    
    private static final String TAG = "AuthThread";
    
    /**
     * Fetched once when the class loads and shared by every AuthService call.
     */
    private static final Executor EXECUTOR = ExecutorsUtil.getAuthServiceThreadExecutor();
    
    public static void execute(Runnable runnable)
    {
        // Any Throwable from submitting is only logged, so the runnable does not run and the
        // caller is not told.
        try
        {
            EXECUTOR.execute(runnable);
        }
        catch (Throwable ex)
        {
            HMSLog.e(TAG, "exception when execute runnable");
        }
    }
    
}
