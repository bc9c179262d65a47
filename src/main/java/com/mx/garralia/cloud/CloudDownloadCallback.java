/*
 * Receives file-sync callbacks for cloud downloads and mirrors them into the download rows found
 * through CloudTransferHelper.queryTask. Each transfer callback casts userData to CloudFileInfo
 * and updates the row at its uri through the content resolver. on_progress writes byte counts,
 * status and speed. on_return writes the final state, then either posts DownloadErrorTask to the
 * main thread or broadcasts a success intent to DownloadReceiver. The other callbacks return 0 and
 * change nothing, and exceptions are printed and swallowed with any opened cursor closed in
 * finally.
 */
package com.mx.garralia.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.download.DownloadReceiver;
import com.mx.garralia.download.DownloadUtils;
import com.mx.braretro.BroadcastManager;

import java.io.File;

public class CloudDownloadCallback implements FileSyncCallback{

	/**
	 * Bound to the main looper, so DownloadErrorTask runs on the main thread whichever thread
	 * calls on_return.
	 */
	private Handler handler;
	/**
	 * Time of the last speed write; it is kept across calls so speed is stored at most about once
	 * per second.
	 */
	private long lastProgressTime;
	Context context;

	public CloudDownloadCallback(Context context) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
		lastProgressTime = System.currentTimeMillis();
	}

	@Override
	public int on_progress(String user_id, String app_name, String path, long total_size, long done_size, long progress_speed,
			Object userData) {
		Cursor c = null;
		try {
			CloudFileInfo downloadFile = (CloudFileInfo)userData;
			String msg = "on_progress user_id = " + user_id
					+ ";app_name = " + app_name
					+ ";path = " + path
					+ ";totalSize = " + total_size
					+ ";done_size = " + done_size
					+ ";userData =" + downloadFile.uri;

			msg = "progress done/total=" + done_size + "/" + total_size + ";" + path;
			do {
				c = CloudTransferHelper.queryTask(context, (Object) downloadFile.uri);
				if(c != null && c.moveToFirst()) {
					long curSize = c.getLong(c.getColumnIndex("total_bytes"));
					ContentValues contentValues = new ContentValues();
					if(done_size > 0)
						contentValues.put("current_bytes", done_size);
					// The stored total is filled in only while it is 0 or less, so a known total
					// is never replaced by the callback's value.
					if(curSize <= 0)
						contentValues.put("total_bytes", total_size);
					// Example: 400 of 1000 bytes gives status 192, and 1000 of 1000 gives 200.
					if(done_size < total_size)
						contentValues.put("status", 192);
					else
						contentValues.put("status", 200);
					Uri uri= downloadFile.uri;
					long now = System.currentTimeMillis();
					// Speed is written only after more than 1000 ms since the last write; other
					// updates keep the old value.
					if(now - lastProgressTime > 1000){
						contentValues.put("last_second_total_bytes", progress_speed);
						lastProgressTime = now;
					}
					context.getContentResolver().update(uri, contentValues, null, null);
				}
			} while(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}

		// Always 0; failures are not reported back to the caller.
		return 0;
	}

	@Override
	public int on_return(String user_id, String app_name, String path, int err, Object userData, byte[] outData, int outDataLen) {
		Cursor c = null;
		try {
			CloudFileInfo downloadFile = (CloudFileInfo)userData;
			String msg = "on_return user_id = " + user_id
					+ ";app_name = " + app_name
					+ ";path = " + path
					+ ";error = " + err
					+ ";userdata = " + downloadFile.uri
					+ ";outdatalen = " + outDataLen;
			boolean showErrMsg = true;

			msg = "return: err=" + err + " " + path;

			if(err != 0) {
				msg = "error occured on download return,err=" + err;
				switch (err) {
				case -12:
					// this error is neither shown nor recorded
					showErrMsg = false;
					break;
				}
				if(showErrMsg) {
					handler.post(new DownloadErrorTask(this));
				}

				// Returning here skips both the row update and the final notifyDownloadsChanged
				// below; finally still runs with no cursor open.
				if(!showErrMsg)
					return 0;

				c = CloudTransferHelper.queryTask(context, (Object) downloadFile.uri);
				if(c != null) {
					if(c.moveToFirst()) {
						ContentValues contentValues = new ContentValues();
						// The error is stored offset by 4000, so err -3 becomes status 3997; speed
						// is reset to 0 and control is set to 1.
						contentValues.put("status", err + 4000);
						contentValues.put("last_second_total_bytes", 0);
						contentValues.put("control", 1);
						Uri uri= downloadFile.uri;
						context.getContentResolver().update(uri, contentValues, null, null);
					}

					// Runs only when the query returned a cursor, and the notify after finally
					// runs as well, so a recorded error notifies twice.
					DownloadUtils.notifyDownloadsChanged(context);
				}
			} else {
				do {
					c = CloudTransferHelper.queryTask(context, (Object) downloadFile.uri);
					if(c != null && c.moveToFirst()) {
						long total_bytes = c.getInt(c.getColumnIndexOrThrow("total_bytes"));
						ContentValues contentValues = new ContentValues();
						String data;
						// When no total was recorded, the length of the file at the row's _data
						// path is used instead; if that file is missing, current_bytes gets the
						// stored value of 0 or less.
						if(total_bytes <= 0) {
							data = c.getString(c.getColumnIndexOrThrow("_data"));
							File file = new File(data);
							if(file.exists()) {
								total_bytes = file.length();
								contentValues.put("total_bytes", total_bytes);
							}
						}
						contentValues.put("status", 200);
						contentValues.put("current_bytes", total_bytes);
						Uri uri = downloadFile.uri;
						context.getContentResolver().update(uri, contentValues, null, null);

						// The intent carries the row uri and is addressed to DownloadReceiver
						// through BroadcastManager.
						Intent intent = new Intent("com.mx.garralia.clouddisk.download.success");
						intent.setData(uri);
						intent.setClass(context, DownloadReceiver.class);
						BroadcastManager.getInstance().broadcast(intent);
					}
				} while(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null)
				c.close();
		}
		// Reached on success and on every recorded error, even when the query or the update threw.
		DownloadUtils.notifyDownloadsChanged(context);
		return 0;
	}

	/**
	 * The auth, empty, change and patch notifications are answered with 0 and have no effect here.
	 */
	@Override
	public int on_auth_notify(String user_id, boolean result, Object userData) {
		String msg = "on_auth_notify user_id = " + user_id
				+ ";success = " + result
				+ ";userdata = " + userData;
		return 0;
	}

	@Override
	public int on_empty_notify(String user_id, String app_name, boolean is_empty, Object userData) {
		String msg = "on_empty_notify user_id = " + user_id
				+ ";appname = " + app_name
				+ ";empty = " + is_empty
				+ ";userdata = " + userData;
		return 0;
	}

	@Override
	public int on_change_notify(String user_id, int notify_mode, String app_name, String path,
			boolean is_delete, boolean is_dir, byte[] filter_data, int filter_data_len,
			long entry_version, Object userData) {
		String msg = "on_change_notify " + " user_id = " + user_id
				+ ";notify_mode = " + notify_mode
				+ ";app_name = " + app_name
				+ ";path = " + path
				+ "is_delete = " + is_delete
				+ "is_dir = " + is_dir
				+ ";size = " + filter_data_len
				+ ";userData = " + userData;
		return 0;
	}

	@Override
	public int on_patch_change_notify(String user_id, int notify_mode, String app_name,
			FileEntry[] entry_array, Object userData) {
		String msg = "on_patch_change_notify user_id = " + user_id
				+ ";notify_mode = " + notify_mode
				+ ";appname = " + app_name
				+ ";entrys= " + entry_array
				+ ";userdata = " + userData;
		return 0;
	}

}
