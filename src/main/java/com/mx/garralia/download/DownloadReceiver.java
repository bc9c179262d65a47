package com.mx.garralia.download;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Told by a SimpleDownloader that a task's file is complete (extra "filename"): names the file after the
 * task's title, marks the row done and has the media scanner look at the file. Without a file the task
 * failed. Cloud transfers send their results here too; every broadcast refreshes the download notifications.
 * com.mx.garralia.DOWNLOAD (extras "url", "filename") starts a download.
 */
public class DownloadReceiver extends BroadcastReceiver {
	public static final String ACTION_DOWNLOAD_COMPLETED = "com.mx.garralia.download.COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		String path = intent.getStringExtra("filename");
		if ("com.mx.garralia.DOWNLOAD".equals(intent.getAction())) { // a message bar's button, e.g. an add-on's update
			DownloadHelper.startDownload(context, intent.getStringExtra("url"), intent.getStringExtra("filename"));
		} else if (ACTION_DOWNLOAD_COMPLETED.equals(intent.getAction()) && uri != null && path != null) {
			Cursor c = context.getContentResolver().query(uri, new String[] { "title" }, null, null, null);
			if (c != null && c.moveToFirst()) {
				File file = new File(path);
				String title = c.getString(0);
				if (title != null && !new File(file.getParentFile(), title).exists()
						&& file.renameTo(new File(file.getParentFile(), title))) {
					file = new File(file.getParentFile(), title);
				}
				ContentValues values = new ContentValues();
				values.put("status", 200);
				values.put("_data", file.getPath());
				values.put("total_bytes", file.length());
				values.put("current_bytes", file.length());
				values.put("last_second_total_bytes", 0);
				values.put("lastmod", System.currentTimeMillis());
				context.getContentResolver().update(uri, values, null, null);
				DownloadMediaScanner.scan(context, file.getPath());
			}
			if (c != null) {
				c.close();
			}
		} else if (ACTION_DOWNLOAD_COMPLETED.equals(intent.getAction()) && uri != null) {
			// no file: the transfer failed with the server's error status, or with none (network error)
			int status = intent.getIntExtra("status", 0);
			ContentValues values = new ContentValues();
			values.put("status", DownloadStatus.isStatusError(status) ? status : 700);
			context.getContentResolver().update(uri, values, null, null);
		}
		DownloadUtils.notifyDownloadsChanged(context);
	}
}
