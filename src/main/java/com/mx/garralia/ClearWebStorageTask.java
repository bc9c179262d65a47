/*
 * Runnable that, when run, deletes all stored origin data through the platform WebStorage
 * singleton.
 */
package com.mx.garralia;

import android.webkit.WebStorage;

final class ClearWebStorageTask implements Runnable {
	@Override
	public final void run() {
		WebStorage.getInstance().deleteAllData();
	}

	ClearWebStorageTask(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
