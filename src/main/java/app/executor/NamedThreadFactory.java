/*
 * Names each new thread from a per-factory atomic counter, so names stay unique even when a pool
 * creates threads concurrently.
 */
package app.executor;

import app.util.LogUtil;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger counter;

    // kind 0 names disk IO threads, any other kind names task helper threads
    public NamedThreadFactory(int kind) {
        this.kind = kind;
        // Only kind 1 starts at 1, so its first thread is "MspTaskHelper NEW #1"; kind 0 names its
        // first thread "arch_disk_io_0".
        if (kind == 1) {
            this.counter = new AtomicInteger(1);
        } else {
            this.counter = new AtomicInteger(0);
        }
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t;
        if (kind == 0) {
            t = new Thread(r);
            t.setName(String.format("arch_disk_io_%d", counter.getAndIncrement()));
            return t;
        }
        LogUtil.log("TaskHelper", "newThread create coreSize=4 kat=2");
        t = new Thread(r, "MspTaskHelper NEW #" + counter.getAndIncrement());
        return t;
    }
}
