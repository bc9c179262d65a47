/*
 * A queued task that uploads a byte array in full to the "usnd" area, under the transfer's device
 * id, in DEFAULT mode. The USND callback fills both callback slots, and the listener and the task
 * itself are also passed along.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;

final class UsndByteUploadTask extends TransferTask {
	final MxFileTransfer transfer4;
	final byte[] data;
	final MxFileTransfer.UploadFileForUSNDCallBack callback;
	final CloudDataObject taskListener;

	UsndByteUploadTask(MxFileTransfer transfer, byte[] data, MxFileTransfer.UploadFileForUSNDCallBack callback, CloudDataObject taskListener) {
		super(transfer);
		this.transfer4 = transfer;
		this.data = data;
		this.callback = callback;
		this.taskListener = taskListener;
	}
	
	@Override
	protected final void execute2() {
		FileSyncManager.getInstance().putDataAsync("usnd", transfer4.getDeviceId(), 
				FileSync.PUT_MODE.DEFAULT, data, data.length, callback, taskListener, callback, this, false);
	}

}
