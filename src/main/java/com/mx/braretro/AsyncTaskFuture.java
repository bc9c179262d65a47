/*
 * Wraps a UiTask in a FutureTask that runs the task's execute2 through TaskCallable. While the
 * task runs, the future is registered in the owner's futures map under the task's what value, and
 * it removes itself once done.
 */
package com.mx.braretro;

import java.util.concurrent.FutureTask;

final class AsyncTaskFuture extends FutureTask {
    final TaskScheduler owner;
    UiTask task;

    public AsyncTaskFuture(TaskScheduler owner, UiTask uiTask) {
        super(new TaskCallable(owner, uiTask));
        this.owner = owner;
        task = uiTask;
    }

    @Override
    protected final void done() {

        String s = "task[" + task.getWhat() + "] done";
        task.notifyStarted();
        owner.futures.remove(Integer.valueOf(task.getWhat()));
    }

    @Override
    public final void run() {
        String s = "task[" + task.getWhat() + "] going to start ...";
        owner.futures.put(task.getWhat(), this);
        task.notifyStopped();
        super.run();
    }
}
