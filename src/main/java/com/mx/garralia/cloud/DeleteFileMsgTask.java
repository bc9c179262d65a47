/*
 * Deletes a file message through the transfer on a background thread. Only when the delete
 * succeeds does it mark the remote path as read in the offline message store, then it returns the
 * outcome as a Boolean.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.garralia.OffMsgDao;

final class DeleteFileMsgTask extends AsyncTask {
	final MxFileTransfer transfer;
	final String remotePath;
	final String fileName;
	
	DeleteFileMsgTask(MxFileTransfer transfer, String remotePath, String fileName) {
		this.transfer = transfer;
		this.remotePath = remotePath;
		this.fileName = fileName;
	}
	
	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean flag = this.transfer.deleteFileMsg(this.remotePath, this.fileName);
		String s = MxFileTransfer.TAG;
		StringBuilder delresltsb = (new StringBuilder("execAsyncDeleteFileMsg result = ")).append(flag);
		String s1 = delresltsb.toString();
		if(flag) {
			OffMsgDao.markRead(this.remotePath);
		}
		return Boolean.valueOf(flag);
	}
}
