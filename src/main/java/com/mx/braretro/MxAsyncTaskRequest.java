/*
 * Base of a background request run by MxTaskManager: a subclass does its work in
 * doTaskInBackground, and the request reports started and finished to an optional handler, tagged
 * with its task id.
 */
package com.mx.braretro;

import android.os.Handler;

public abstract class MxAsyncTaskRequest {
	protected boolean mIgnoreIfExist = true;
	private Handler mNotifier;
	private int mTaskId;
	/**
	 * Volatile because tryCancel and the pool thread that checks isCancelled can be different
	 * threads.
	 */
	private volatile boolean mCancelled = false;

	public MxAsyncTaskRequest() {
		this(null, 0);
	}

	public MxAsyncTaskRequest(int taskId) {
		this(null, taskId);
	}

	public MxAsyncTaskRequest(Handler notifier, int taskId) {
		mNotifier = notifier;
		mTaskId = taskId;
	}

	public final int getTaskId() {
		return mTaskId;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	protected void onPreExecute() {
	}

	protected abstract void doTaskInBackground();

	public boolean tryCancel() {
		mCancelled = true;
		return true;
	}

	protected final void sendMessage(int state) { notifyState(state); }

	/** Tells the notifier: what = task id, arg1 = 0 started, 1 finished. */
	final void notifyState(int state) {
		if (mNotifier != null) {
			// The request itself rides as the message object; with no notifier nothing is sent.
			mNotifier.obtainMessage(mTaskId, state, 0, this).sendToTarget();
		}
	}
}
