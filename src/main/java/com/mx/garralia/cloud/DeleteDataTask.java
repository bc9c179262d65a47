/*
 * Posts a delete request in the background using two string arguments. It then sends the Boolean
 * outcome to the transfer's result handler as a message with what left at 0, which
 * TransferResultHandler shows as a sent or failed toast.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;
import android.os.Message;

import com.mx.garralia.net.HttpClient;

import java.net.SocketTimeoutException;

final class DeleteDataTask extends AsyncTask {
	final MxFileTransfer transfer;

	DeleteDataTask(MxFileTransfer transfer) {
		this.transfer = transfer;
	}
	
	@Override
	protected final Object doInBackground(Object aobj[]) {
		Boolean boolean1 = deleteData((String[])aobj);
		return boolean1;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1 = (Boolean)obj;
		super.onPostExecute(boolean1);
		Message message = new Message();
		message.obj = boolean1;
		transfer.resultHandler.sendMessage(message);
	}
	
	/**
	 * Needs at least two strings, for example a target and the data. A socket timeout leaves the
	 * result false instead of failing the task.
	 */
	private static Boolean deleteData(String as[]) {
		boolean flag = false;
		try {
            flag = (new HttpClient()).postDelete(as[0], as[1]);
        } catch(SocketTimeoutException e) {
			e.printStackTrace();
		}
		String s = MxFileTransfer.TAG;
		StringBuilder delresltsb = (new StringBuilder("execAsyncDeleteFileMsg result = ")).append(flag).append("; data = ").append(as[1]);
		String s1 = delresltsb.toString();
		return Boolean.valueOf(flag);
	}
}
