/*
 * Builds status-bar notifications from the downloads provider. updateNotification reads all rows
 * and, for each one, posts, replaces or cancels the notification whose id is the row _id. Running
 * rows (status 190 or 192) show a progress bar, and successful rows show a completion notice that
 * clears on tap. Any other status, or a visibility other than 1, cancels the notification, so a
 * paused task loses it.
 */
package com.mx.garralia.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.mx.garralia.tablet.R;

/**
 * A notification for each visible task (visibility 1): running ones with their progress, finished ones
 * until the file is opened; tapping one opens the download screen at that task.
 */
public final class DownloadNotifier {
	private static DownloadNotifier instance;
	private final Context context;
	public NotificationManager notificationManager;

	private DownloadNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 on, notifications need a channel; low importance posts them without sound.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("downloads",
					context.getString(R.string.download_running), NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Keeps one notifier for each application context; a call with a different one builds a new
	 * notifier.
	 */
	public static synchronized DownloadNotifier getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new DownloadNotifier(app);
		}
		return instance;
	}

	public void updateNotification() {
		Cursor c = context.getContentResolver().query(DownloadStatus.CONTENT_URI, new String[] { "_id", "title",
				"status", "total_bytes", "current_bytes", "visibility", "notificationclass" }, null, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			int id = c.getInt(0);
			int status = c.getInt(2);
			boolean running = status == 190 || status == 192;
			if (c.getInt(5) != 1 || (!running && !DownloadStatus.isStatusSuccess(status))) {
				notificationManager.cancel(id);
				continue;
			}
			Intent intent = new Intent();
			// A tap opens the row's notificationclass, or DownloadActivity when that is null, with
			// the task's item URI as data. The row id is also the PendingIntent request code.
			intent.setClassName(context.getPackageName(), c.getString(6) != null ? c.getString(6)
					: "com.mx.garralia.download.DownloadActivity");
			intent.setData(ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id));
			Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "downloads")
					: new Notification.Builder(context);
			builder.setContentTitle(c.getString(1)).setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			if (running) {
				// A total of 0 or less means the size is unknown, so the bar is indeterminate.
				long total = c.getLong(3);
				builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
						.setContentText(context.getString(R.string.download_running))
						.setProgress((int) total, (int) c.getLong(4), total <= 0);
			} else {
				builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true)
						.setContentText(context.getString(R.string.download_complete));
			}
			notificationManager.notify(id, builder.getNotification());
		}
		c.close();
	}
}
