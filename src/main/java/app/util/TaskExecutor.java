/*
 * Shared fixed pool of five worker threads, created once when the holder class first loads. Tasks
 * passed to execute wait in the pool's queue and start in submission order as threads free up.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定 5 个线程的线程池，用于异步任务
 */

public class TaskExecutor {

    private static TaskExecutor instance;

    private ExecutorService executor;

    public static TaskExecutor getInstance() {
        if (null == instance) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool(5);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    static class InstanceHolder {
        static TaskExecutor INSTANCE = new TaskExecutor();
    }

}
