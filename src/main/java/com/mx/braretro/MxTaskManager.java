/*
 * Runs MxAsyncTaskRequest objects for the whole process from one lazily built instance.
 * executeTask records a request in a shared running list, calls onPreExecute and reports started
 * on the calling thread, runs doTaskInBackground on a cached pool thread, then removes it and
 * reports finished from the main thread.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

import com.mx.garralia.tasks.MxTaskBuilder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MxTaskManager {
	private static MxTaskManager instance = null;
	private final ArrayList<MxAsyncTaskRequest> mRunning = new ArrayList<MxAsyncTaskRequest>();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler;
	private TaskBuilder mBuilder = new MxTaskBuilder();

	private MxTaskManager() {
		mMainHandler = new Handler(android.os.Looper.getMainLooper());
	}

	public static synchronized MxTaskManager getInstance() {
		if (instance == null) {
			instance = new MxTaskManager();
		}
		return instance;
	}

	public final void executeTask(int taskId) {
		executeTask(null, taskId);
	}

	/**
	 * Builds the request for the id with the context BroadcastManager holds; if the builder
	 * returns null, nothing runs.
	 */
	public final void executeTask(Handler notifier, int taskId) {
		Context ctx = BroadcastManager.getInstance().getContext();
		MxAsyncTaskRequest task = mBuilder.createTask(ctx, notifier, taskId);
		if (task != null) {
			executeTask(task);
		}
	}

	public final void executeTask(final MxAsyncTaskRequest task) {
		synchronized (mRunning) {
			// The check and the add share one lock, so two callers cannot both start the same id;
			// requests with mIgnoreIfExist false may run side by side.
			if (task.mIgnoreIfExist && findTask(task.getTaskId()) != null) {
				return;
			}
			mRunning.add(task);
		}
		task.onPreExecute();
		task.notifyState(0);
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					// A request cancelled before its thread starts skips its work but still
					// reports finished.
					if (!task.isCancelled()) {
						task.doTaskInBackground();
					}
				} finally {
					synchronized (mRunning) {
						mRunning.remove(task);
					}
					// Finished is posted to the main thread even when the work threw; the
					// exception still propagates on the pool thread.
					mMainHandler.post(new Runnable() {
						public void run() {
							task.notifyState(1);
						}
					});
				}
			}
		});
	}

	public final MxAsyncTaskRequest findTask(int taskId) {
		synchronized (mRunning) {
			for (MxAsyncTaskRequest t : mRunning) {
				if (t.getTaskId() == taskId) {
					return t;
				}
			}
		}
		return null;
	}

	public final boolean tryCancelTask(int taskId, boolean all) {
		boolean cancelled = false;
		synchronized (mRunning) {
			for (MxAsyncTaskRequest t : mRunning) {
				if (t.getTaskId() == taskId) {
					// The base tryCancel only sets a flag, so running work stops only if it checks
					// isCancelled.
					cancelled |= t.tryCancel();
					if (!all) {
						break;
					}
				}
			}
		}
		return cancelled;
	}
}
