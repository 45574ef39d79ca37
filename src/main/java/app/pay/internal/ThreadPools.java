/*
 * The pay part's worker pool.
 */
package app.pay.internal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();

    /**
     * Four core and four maximum threads with an unbounded queue: at most four tasks run at once,
     * and extra tasks wait instead of being rejected.
     */
    public final ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private ThreadPools() {
        // Lets core threads end too after 30 idle seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPools getInstance() {
        return INSTANCE;
    }
}
