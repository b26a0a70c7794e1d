/*
 * Runs submitted tasks on one shared pool of four threads, created when the class loads; further
 * tasks wait in the pool's queue until a thread is free.
 */
package cn.welretix.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final Executor executor;

    private TaskExecutor() {
        this.executor = Executors.newFixedThreadPool(4);
    }

    public static void execute(Runnable runnable) {
        instance.executor.execute(runnable);
    }
}
