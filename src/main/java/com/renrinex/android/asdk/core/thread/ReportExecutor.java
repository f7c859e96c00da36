/*
 * Runs tasks on a thread pool created on first use and recreated after shutdown, swapped under
 * this object's lock.
 */
package com.renrinex.android.asdk.core.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public final class ReportExecutor {
    public ThreadPoolExecutor executor;

    public void execute(Runnable task) {
        ThreadPoolExecutor current;
        synchronized (this) {
            if (executor == null || executor.isShutdown()) {
                // With an unbounded queue, extra tasks wait in the queue rather than starting
                // threads beyond the 3 core ones.
                executor = new ThreadPoolExecutor(3, 6, 1000, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue(), Executors.defaultThreadFactory());
            }
            current = executor;
        }
        current.execute(task);
    }
}
