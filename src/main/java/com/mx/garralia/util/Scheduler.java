package com.mx.garralia.util;

import android.view.View;

/** A task to run on the UI thread of a view: Scheduler.schedule(task).run(view). */
public final class Scheduler {
	private final Runnable task;

	private Scheduler(Runnable task) {
		this.task = task;
	}

	public static Scheduler schedule(Runnable task) {
		return new Scheduler(task);
	}

	/** Posts the task to the view's message queue. */
	public final void run(View view) {
		view.post(task);
	}
}
