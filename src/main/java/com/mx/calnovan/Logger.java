/*
 * Thin static wrappers over android.util.Log. The one-string debug form writes under the fixed tag
 * below, and the two-string forms write under the caller's tag. The long names and the one-letter
 * names (d, i, e) map to the same Log levels.
 */
package com.mx.calnovan;

import android.util.Log;

/** Log calls; the no-argument forms are the calls whose arguments were lost. */
public final class Logger {
	private static final String TAG = "MxBrowser";

	/**
	 * Log.isLoggable compares the tag's configured level, which is INFO by default, so this is
	 * normally false unless DEBUG was set for the tag through a system property.
	 */
	public static boolean isDebugEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void trace() {
	}

	public static void verbose() {
	}

	public static void debug() {
	}

	public static void info() {
	}

	public static void warn() {
	}

	public static void error() {
	}

	public static void flush() {
	}

	/**
	 * Writes under the fixed tag rather than a caller-supplied one.
	 */
	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
