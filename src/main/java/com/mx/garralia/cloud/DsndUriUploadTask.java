/*
 * A queued task that uploads a local file in OVERWRITE mode to an explicit server path in the
 * "dsnd" area. The other upload tasks target the transfer's device id instead. The source Uri
 * fills both the listener slot and the last slot, which the other tasks fill with themselves.
 */
package com.mx.garralia.cloud;

import android.net.Uri;

import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;

final class DsndUriUploadTask extends TransferTask {
	final MxFileTransfer transfer5;
	final String serverPath;
	final String localPath;
	final FileSyncCallback callback;
	final Uri uri;
	final String fileName;

	DsndUriUploadTask(MxFileTransfer transfer, String serverPath, String localPath, FileSyncCallback callback, Uri uri, String fileName) {
		super(transfer);
		transfer5 = transfer;
		this.serverPath = serverPath;
		this.localPath = localPath;
		this.callback = callback;
		this.uri = uri;
		this.fileName = fileName;
	}
	
	@Override
	protected final void execute2() {
		int ret = FileSyncManager.getInstance().putFileAsync("dsnd", serverPath, 
				FileSync.PUT_MODE.OVERWRITE, localPath, callback, uri, callback, uri);
		String s = MxFileTransfer.TAG;
		StringBuilder sb1 = (new StringBuilder("uploadFileNonBlock filename = ")).append(fileName).append(";localPath = ").append(localPath);
		StringBuilder logsb = sb1.append(";serverPath = ").append(serverPath).append(";Uri = ").append(uri);
		logsb.append("; ret = ").append(ret);
		String s1 = logsb.toString();
	}

}
