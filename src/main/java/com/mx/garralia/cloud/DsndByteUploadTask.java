/*
 * A queued task that uploads a byte array in full to the "dsnd" area, under the transfer's device
 * id, in DEFAULT mode. The callback fills both callback slots, and the listener and the task
 * itself are also passed to the sync manager.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;

final class DsndByteUploadTask extends TransferTask {
	final MxFileTransfer transfer6;
	final byte[] data;
	final FileSyncCallback callback;
	final CloudDataObject taskListener;

	DsndByteUploadTask(MxFileTransfer transfer, byte[] data, FileSyncCallback callback, CloudDataObject taskListener) {
		super(transfer);
		this.transfer6 = transfer;
		this.data = data;
		this.callback = callback;
		this.taskListener = taskListener;
	}
	
	@Override
	protected final void execute2() {
		FileSyncManager.getInstance().putDataAsync("dsnd", transfer6.getDeviceId(), 
				FileSync.PUT_MODE.DEFAULT, data, data.length, callback, taskListener, callback, this, false);
	}

}
