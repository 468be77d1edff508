// Stand-in for com.concurrent.async.tasks TaskFactory: starts Callables on a shared cached thread pool.
package com.concurrent.async.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskFactory {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskFactory");
        // Idle pool threads must not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private TaskFactory() {
    }

    public static <T> Task<T> startNew(Callable<T> callable) {
        return new Task<>(EXECUTOR.submit(callable));
    }
}
