/*
 * Names each new thread MxAsyncTask #n, counting n from 1. The count is an AtomicInteger, so
 * threads created at the same time still get distinct numbers.
 */
package com.mx.braretro;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    final TaskScheduler owner;
    private final AtomicInteger threadCount;

    TaskThreadFactory(TaskScheduler owner) {
        this.owner = owner;
        threadCount = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable r) {

        return new Thread(r, "MxAsyncTask #" + this.threadCount.getAndIncrement());
    }
}
