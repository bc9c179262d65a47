/*
 * A queued task that uploads a local file to the "dsnd" area under the transfer's device id.
 * Progress and completion go to the given callback and listener, and the task passes itself to the
 * sync manager as well.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;

final class DsndFileUploadTask extends TransferTask {
	final MxFileTransfer transfer2;
	final String path;
	final FileSyncCallback callback;
	final CloudDataObject taskListener;

	DsndFileUploadTask(MxFileTransfer transfer, String path, FileSyncCallback callback, CloudDataObject taskListener) {
		super(transfer);
		transfer2 = transfer;
		this.path = path;
		this.callback = callback;
		this.taskListener = taskListener;
	}
	
	@Override
	protected final void execute2() {
		// Files are put with OVERWRITE mode, while the byte uploads use DEFAULT.
		int ret = FileSyncManager.getInstance().putFileAsync("dsnd", transfer2.getDeviceId(), 
			FileSync.PUT_MODE.OVERWRITE, path, callback, taskListener, callback, this);
		String s = MxFileTransfer.TAG;
		StringBuilder uploadfilelogsb = (new StringBuilder("uploadFileNonBlock ret:")).append(ret);
		String s1 = uploadfilelogsb.toString();
	}

}
