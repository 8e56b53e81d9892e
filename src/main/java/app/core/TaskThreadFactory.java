/*
 * Creates unstarted threads for an executor, naming each from a counter that only this factory
 * instance owns.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread of the executor's pool arch_disk_io_N.
 */
public final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadId = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // getAndIncrement hands out 0, 1, 2 in order even when threads are requested concurrently,
        // so names never repeat within one factory.
        thread.setName("arch_disk_io_" + threadId.getAndIncrement());
        return thread;
    }
}
