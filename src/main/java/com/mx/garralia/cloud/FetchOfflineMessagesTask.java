/*
 * Fetches pending offline messages for the current user and this device in the background, then
 * hands the raw response text to the transfer on the UI thread. The request is a form-style "get"
 * action carrying the user id, app id, auth key and device id, posted to the transfer service's
 * "device" endpoint.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.melberio.AccountManager;
import com.mx.melberio.AppConfig;
import com.mx.garralia.net.HttpClient;

import java.net.SocketTimeoutException;

final class FetchOfflineMessagesTask extends AsyncTask {
	final MxFileTransfer transfer;
	
	FetchOfflineMessagesTask(MxFileTransfer transfer) {
		this.transfer = transfer;
	}
	
	@Override
	protected final Object doInBackground(Object aobj[]) {
		String s = requestOfflineMessages();
		return s;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String s = (String)obj;
		this.transfer.handleOfflineMessages(s);
		super.onPostExecute(s);
	}
	
	/**
	 * Every exception, a timeout included, is caught, so the result falls back to the empty string
	 * and handleOfflineMessages still runs with it.
	 */
	private String requestOfflineMessages() {
		String s = "";
		// The results of the getInstance calls are discarded; the user id and key come from static
		// getters.
		AccountManager.getInstance();
		String userId = AccountManager.getCurrentUserId();
		String appId = AppConfig.appId;
		AccountManager.getInstance();
		String s1 = (new StringBuilder("action=get&user=")).append(userId).append(
				"&authapp=").append(appId).append("&authkey=").append(AccountManager.getHashKey()).append(
				"&device=").append(this.transfer.deviceId).toString();
		try {
            s = (new HttpClient()).post(MxFileTransfer.transferUrl + "device", s1);
        } catch(SocketTimeoutException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		String s2 = MxFileTransfer.TAG;
		StringBuilder offmsgrspsb = (new StringBuilder("result of offline message = ")).append(s);
		offmsgrspsb.append("; requestData = ").append(s1);
		String s3 = offmsgrspsb.toString();
		return s;
	}
}
