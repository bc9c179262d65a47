/*
 * Downloads a URL to a local path on a background task and, when built with an Intent, broadcasts
 * that Intent after the download call returns. The Intent constructor passes no handler to the
 * base class; startDownload queues the task with MxTaskManager.
 */
package com.mx.garralia.tasks;

import android.content.Intent;
import android.os.Handler;

import com.mx.garralia.net.QueryParser;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxTaskManager;

public class ResourceDownloadTask extends MxAsyncTaskRequest {
	
	private Intent						mPendingIntent	= null;
	private String						mUrl			= null;
	private String						mSaveAs			= null;
	
	public ResourceDownloadTask(Intent pendingIntent, String url, String saveAs) {
		super(MxTaskDefine.RESOURCE_DOWNLOAD_TASK);
		mPendingIntent = pendingIntent;
		mUrl = url;
		mSaveAs = saveAs;
	}
	
	public ResourceDownloadTask(Handler h, String url, String saveAs) {
		super(h, MxTaskDefine.RESOURCE_DOWNLOAD_TASK);
		mUrl = url;
		mSaveAs = saveAs;
	}
	
	@Override
	protected void doTaskInBackground() {
		QueryParser.downloadFile(mUrl, mSaveAs, null);
		// The broadcast follows the download call regardless of its outcome, since downloadFile's
		// result is not checked.
		if(mPendingIntent != null)
			BroadcastManager.getInstance().broadcast(mPendingIntent);
	}
	
	public void startDownload() {
		MxTaskManager.getInstance().executeTask(this);
	}
	
}
