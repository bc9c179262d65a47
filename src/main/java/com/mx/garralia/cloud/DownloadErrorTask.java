/*
 * Runnable that shows a long toast with the download error text, using the context held by the
 * given download callback.
 */
package com.mx.garralia.cloud;

import android.widget.Toast;

import com.mx.garralia.tablet.R;

final class DownloadErrorTask implements Runnable {
	final CloudDownloadCallback callback;

	DownloadErrorTask(CloudDownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		Toast.makeText(this.callback.context, R.string.download_file_error, Toast.LENGTH_LONG).show();
	}
}
