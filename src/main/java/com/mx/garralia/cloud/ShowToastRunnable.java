/*
 * When run, shows a long toast with a string resource, using the activity held by a disk data
 * upload callback as the context.
 */
package com.mx.garralia.cloud;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	final MxCloudSendActivity.DiskDataPutCallback callback;
	final int messageResId;
	
	ShowToastRunnable(MxCloudSendActivity.DiskDataPutCallback callback, int messageResId) {
		this.callback = callback;
		this.messageResId = messageResId;
	}
	
	@Override
	public final void run() {
    	Toast.makeText(this.callback.activity, messageResId, Toast.LENGTH_LONG).show();
    }
}
