package com.mx.braretro;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler {
	private static TaskScheduler instance = null;
	final Map<Integer, AsyncTaskFuture> futures = new ConcurrentHashMap<Integer, AsyncTaskFuture>();
	private final ExecutorService executor = Executors.newCachedThreadPool(new TaskThreadFactory(this));

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	public final void start(Context ctx, TaskFactory factory) {
		UiTask task = factory.createTask(ctx, null);
		if (task != null) {
			schedule(task);
		}
	}

	/** Runs the task unless it is disabled or a task with the same id is running. */
	public final synchronized void schedule(UiTask task) {
		if (task.isEnabled() && !futures.containsKey(task.getWhat())) {
			AsyncTaskFuture future = new AsyncTaskFuture(this, task);
			futures.put(task.getWhat(), future); // running from now: a request before its thread starts is refused too
			executor.execute(future);
		}
	}

	public final void execute(UiTask task) {
		executor.execute(new AsyncTaskFuture(this, task));
	}
}
