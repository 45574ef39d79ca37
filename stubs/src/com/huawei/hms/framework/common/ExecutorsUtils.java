// Stand-in for the network kit's common ExecutorsUtils: a cached pool of named daemon threads.
package com.huawei.hms.framework.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExecutorsUtils {
    private ExecutorsUtils() {}

    public static ExecutorService newCachedThreadPool(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }
}
