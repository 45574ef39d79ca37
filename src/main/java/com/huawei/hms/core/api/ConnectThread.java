package com.huawei.hms.core.api;

import com.huawei.hms.utils.ExecutorsUtil;

import java.util.concurrent.Executor;

/**
 * Holds the executor that runs connect requests.
 *
 */
public class ConnectThread {
    /**
     * Executor
     */
    public static final Executor EXECUTOR = ExecutorsUtil.getConnectThreadExecutor();
}
