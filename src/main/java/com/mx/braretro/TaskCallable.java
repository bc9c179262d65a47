/*
 * Callable body of an AsyncTaskFuture: it runs the UiTask's execute2 and gives null as the
 * future's value.
 */
package com.mx.braretro;

import java.util.concurrent.Callable;

final class TaskCallable implements Callable {
    final TaskScheduler owner;
    final UiTask task;

    TaskCallable(TaskScheduler owner, UiTask uiTask) {
        this.owner = owner;
        task = uiTask;
    }

    @Override
    public final Object call() {
        task.execute2();
        return null;
    }
}
