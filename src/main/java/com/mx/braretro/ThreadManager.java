/*
 * Static executors for background work: runTask uses a cached pool that may run tasks in parallel,
 * runQueuedTask a single thread.
 */
package com.mx.braretro;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
	private static ThreadManager instance = null;
	private static final ExecutorService sPool = Executors.newCachedThreadPool();
	/**
	 * One worker thread, so queued tasks never overlap.
	 */
	private static final ExecutorService sQueue = Executors.newSingleThreadExecutor();

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public static void runTask(Runnable r) {
		sPool.execute(r);
	}

	/** Runs tasks one after another, in the order given. */
	public static void runQueuedTask(Runnable r) {
		sQueue.execute(r);
	}
}
