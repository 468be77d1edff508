// Stand-in for com.concurrent.async.tasks Task: a Callable running on TaskFactory's thread pool.
package com.concurrent.async.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class Task<T> {

    private final Future<T> future;

    Task(Future<T> future) {
        this.future = future;
    }

    /**
     * Waits for the Callable and returns its result. If it threw, an ExecutionException is thrown
     * with the Callable's exception as its cause.
     */
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
