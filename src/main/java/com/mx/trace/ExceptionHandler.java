/*
 * Installs a process-wide default uncaught-exception handler once. It logs each throwable with the
 * thread name, then passes it on to whichever default handler existed before registration.
 */
package com.mx.trace;

import android.content.Context;
import android.util.Log;

/** Logs uncaught exceptions before handing them to the previous handler. */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static ExceptionHandler sInstance = null;
	private final Thread.UncaughtExceptionHandler mPrevious;

	private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
		mPrevious = previous;
	}

	/**
	 * Synchronized and guarded by sInstance, so repeated calls never wrap the handler around
	 * itself.
	 */
	public static synchronized void register(Context context) {
		if (sInstance == null) {
			sInstance = new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(sInstance);
		}
	}

	public void uncaughtException(Thread t, Throwable e) {
		Log.e("ExceptionHandler", "uncaught exception in " + t.getName(), e);
		// Previous is null when no default handler existed; then the exception is only logged.
		if (mPrevious != null) {
			mPrevious.uncaughtException(t, e);
		}
	}
}
