/*
 * A queued task that uploads a local file to the "usnd" area under the transfer's device id in
 * OVERWRITE mode. It passes the USND callback twice, plus the listener and the task itself, to the
 * sync manager.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;

final class UsndFileUploadTask extends TransferTask {
	final MxFileTransfer transfer3;
	final String path;
	final MxFileTransfer.UploadFileForUSNDCallBack callback;
	final CloudDataObject taskListener;

	UsndFileUploadTask(MxFileTransfer transfer, String path, MxFileTransfer.UploadFileForUSNDCallBack callback, CloudDataObject taskListener) {
		super(transfer);
		this.transfer3 = transfer;
		this.path = path;
		this.callback = callback;
		this.taskListener = taskListener;
	}
	
	@Override
	protected final void execute2() {
		FileSyncManager.getInstance().putFileAsync("usnd", transfer3.getDeviceId(), 
			FileSync.PUT_MODE.OVERWRITE, path, callback, taskListener, callback, this);
	}

}
