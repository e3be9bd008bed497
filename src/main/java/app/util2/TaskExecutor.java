/*
 * Process-wide singleton wrapping one cached thread pool: each task starts at once on a reused or
 * new thread, and the holder class creates the instance on first access.
 */
package app.util2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static TaskExecutor instance;
    private ExecutorService executor;

    public static TaskExecutor getInstance() {
        if(instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    private TaskExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    static class InstanceHolder {
        static TaskExecutor instance = new TaskExecutor();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
