/*
 * Keeps the downloads table and the live SimpleDownloader objects in step. Each entry point either
 * writes a row, which makes DownloadProvider call runPending, or calls runPending itself.
 * runPending posts syncTransfers to the main looper, which starts a downloader for each wanted
 * task not yet mapped and cancels each mapped one no longer wanted.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mx.ellalix.SimpleDownloader;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Plain (type "normal") downloads: new tasks go into the downloads provider; a task that is pending or
 * running and not paused (control 0) is fetched by a SimpleDownloader, which hands the finished file to
 * DownloadReceiver. Pausing or deleting a task stops its transfer; resuming fetches it again.
 */
public final class DownloadUtils {
	/**
	 * Maps row id to its SimpleDownloader. It is touched only inside syncTransfers, which runs
	 * only on the main looper, so it needs no lock.
	 */
	private static final HashMap running = new HashMap();
	private static Handler handler;
	/**
	 * While true, every row is skipped, so the next sync cancels all transfers without changing
	 * their rows.
	 */
	private static boolean suspended = false;

	public static void init(Context context) {
		runPending(context);
	}

	public static Uri onDownloadStart(Context context, String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength, boolean autoUpload, String fileName) {
		String title = FileNameHelper.decodeFileName(url, contentDisposition, mimetype, fileName);
		// The row starts pending (190) and visible (1), which the notifier needs, and inserting it
		// triggers the sync that starts the fetch. Returns null if the insert fails.
		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("title", title);
		values.put("hint", title);
		values.put("mimetype", mimetype);
		values.put("destination", BrowserPreferences.getInstance().downloadsDir);
		values.put("status", 190);
		values.put("visibility", 1);
		values.put("type", "normal");
		values.put("lastmod", System.currentTimeMillis());
		values.put("notificationpackage", context.getPackageName());
		values.put("notificationclass", "com.mx.garralia.download.DownloadActivity");
		// An unknown length (0 or -1) leaves total_bytes at its column default of 0.
		if (contentLength > 0) {
			values.put("total_bytes", contentLength);
		}
		return context.getContentResolver().insert(DownloadStatus.CONTENT_URI, values);
	}

	// control 1 pauses a task, control 0 resumes it
	public static void updateTaskState(Context context, int id, int control) {
		ContentValues values = new ContentValues();
		values.put("control", control);
		// Status follows control: 0 gives running (192) and any other value gives paused (193).
		// The update then makes the sync start or cancel the transfer.
		values.put("status", control == 0 ? 192 : 193);
		values.put("last_second_total_bytes", 0);
		context.getContentResolver().update(ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id), values, null, null);
	}

	public static void setControl(Context context, int id, int control) {
		updateTaskState(context, id, control);
	}

	public static void toggleTask(Context context, int id, int control, int range, String filename) {
		// Flips the control passed in: 0 pauses, and anything else resumes.
		updateTaskState(context, id, control == 0 ? 1 : 0);
	}

	public static void restartDownload(Context context, int id, int control, int supportRange, String filename) {
		if (filename != null) {
			// The partial file is deleted before the row goes back to pending with zero bytes.
			new File(filename).delete();
		}
		ContentValues values = new ContentValues();
		values.put("current_bytes", 0);
		values.put("status", 190);
		values.put("control", 0);
		context.getContentResolver().update(ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id), values, null, null);
	}

	public static void notifyDownloadsChanged(Context context) {
		context.getContentResolver().notifyChange(DownloadStatus.CONTENT_URI, null);
		updateNotification(context);
	}

	public static void updateNotification(Context context) {
		DownloadNotifier.getInstance(context).updateNotification();
	}

	public static void suspendDownloads(Context context) {
		suspended = true;
		runPending(context);
	}

	public static void restoreDownloads(Context context) {
		suspended = false;
		runPending(context);
	}

	public static void pauseNormalDownloads(Context context) {
		runPending(context);
	}

	public static void resumeNormalDownloads(Context context) {
		runPending(context);
	}

	public static void notifyPausedForNetwork(Context context) {
		Toast.makeText(context, R.string.download_paused_for_network, Toast.LENGTH_LONG).show();
	}

	static void runPending(Context context) {
		// The application context is kept so the posted task holds no activity. Posting defers the
		// sync, so a row that syncTransfers itself updates queues another pass instead of
		// recursing.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				syncTransfers(app);
			}
		});
	}

	private static void syncTransfers(Context context) {
		HashSet wanted = new HashSet();
		Cursor c = context.getContentResolver().query(DownloadStatus.CONTENT_URI,
				new String[] { "_id", "uri", "status", "control", "type", "destination" }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				Long id = Long.valueOf(c.getLong(0));
				int status = c.getInt(2);
				// A task is wanted only when downloads are not suspended, its type is normal, its
				// control is 0 and its status is 190 or 192. A finished row (200) fails this test,
				// so its downloader is cancelled and dropped below.
				if (suspended || !DownloadStatus.isNormalType(c.getString(4)) || c.getInt(3) != 0
						|| (status != 190 && status != 192)) {
					continue;
				}
				wanted.add(id);
				// A row already in the map keeps its downloader, so the extra sync caused by the
				// 190-to-192 update below starts nothing new.
				if (!running.containsKey(id)) {
					Uri uri = ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id.longValue());
					String dir = c.getString(5) != null ? c.getString(5) : BrowserPreferences.getInstance().downloadsDir;
					SimpleDownloader downloader = new SimpleDownloader(context, dir);
					running.put(id, downloader);
					if (status != 192) {
						ContentValues values = new ContentValues();
						values.put("status", 192);
						context.getContentResolver().update(uri, values, null, null);
					}
					// The completion intent is addressed to DownloadReceiver with the task's item
					// URI as data, so the receiver knows which row to finish.
					Intent done = new Intent(DownloadReceiver.ACTION_DOWNLOAD_COMPLETED, uri, context, DownloadReceiver.class);
					downloader.downloadFile(c.getString(1), done);
				}
			}
			c.close();
		}
		for (Iterator it = running.keySet().iterator(); it.hasNext();) {
			Object id = it.next();
			if (!wanted.contains(id)) {
				((SimpleDownloader) running.get(id)).onCancel(null);
				it.remove();
			}
		}
		DownloadNotifier.getInstance(context).updateNotification();
	}
}
