/*
 * Downloads a URL into a file in a chosen directory on a background thread while a horizontal
 * progress dialog shows the percentage. Cancelling the dialog sets a flag that the copy loop
 * checks on each chunk. The thread stores progress in mProgress and posts a message; the handler
 * copies it into the dialog. When a pending intent is given, it is broadcast with the saved file
 * path on success, or with a status on failure, unless the user cancelled.
 */
package com.mx.ellalix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.utils.MxHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDownloader implements DialogInterface.OnCancelListener {
    public static final String DEFUALT_DOWNLOAD_DIR = "/sdcard/";
    
	private ProgressDialog mProgressDlg = null;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler.
	 */
	private int mProgress = 0;
	private final int MSG_UPDATE_PROGRESS = 100;
	private Context mContext = null;
	/**
	 * Set by onCancel and cleared at the start of every downloadFile call.
	 */
	private boolean mUserCanceled = false;
	private Intent mPedingIntent = null;
	private String mDownloadDir = null;
	
	public SimpleDownloader(Context context) {
		this(context, DEFUALT_DOWNLOAD_DIR);
	}
	
	/**
	 * Normalises the directory: empty falls back to the default, and a missing trailing slash is
	 * added, e.g. "/sdcard/dl" becomes "/sdcard/dl/". Missing directories are created.
	 */
	public SimpleDownloader(Context context, String downloadDir) {
		mContext = context;
		mProgressDlg = new ProgressDialog(context);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDlg.setIndeterminate(false);
		mProgressDlg.setCancelable(true);
		mProgressDlg.setOnCancelListener(this);
		
		mDownloadDir = downloadDir;
		if (TextUtils.isEmpty(mDownloadDir)) {
		    mDownloadDir = DEFUALT_DOWNLOAD_DIR;
		}
		if (mDownloadDir.lastIndexOf('/') != mDownloadDir.length() - 1) {
		    mDownloadDir += "/";
		}
		
		File dir = new File(mDownloadDir);
		if (!dir.exists()) {
		    dir.mkdirs();
		}
	}
	
	private String extractFileName(String path) {
        if (path == null) {
            return null;
        }
        
        String newpath = path.replace('\\', '/');
        int start = newpath.lastIndexOf("/");
        start = start == -1 ? 0 : start + 1;
        String fileName = newpath.substring(start, newpath.length());
        if (TextUtils.isEmpty(fileName)) {
            fileName = "noname";
        }
        return fileName;
    }
	
	public void startDownload(String url, String title, Drawable notifyIcon, String notifyMessage) {
        startDownload(url,title,notifyIcon,notifyMessage,null);
	}
	
	/**
	 * Resets progress and shows the dialog; downloadFile alone updates progress without showing
	 * it.
	 */
	public void startDownload(String url, String title, Drawable notifyIcon, String notifyMessage, Intent pendingIntent) {
        mProgress = 0;
        mProgressDlg.setTitle(title);
        mProgressDlg.setIcon(notifyIcon);
        mProgressDlg.setMessage(notifyMessage);
        mProgressDlg.show();
        downloadFile(url, pendingIntent);
    }
	
	public void downloadFile(String downUrl) {
	    downloadFile(downUrl, null);
	}
	
	/**
	 * The file name is derived on the calling thread; the copy runs on a new thread per call.
	 */
	public void downloadFile(final String downUrl, Intent pendingIntent) {
		mUserCanceled = false;
		mPedingIntent = pendingIntent;
		final String fileName = extractFileName(downUrl);
		
		new Thread(new Runnable(){

			public void run() {
				byte[] buffer = new byte[4096];
				int status = 0;
				
				try {
					URL url = new URL(downUrl);
					HttpURLConnection con =
				           new MxHttpClient().getMxURLConnection(url);
					con.setRequestMethod("GET");
					
					int fileSize = con.getContentLength();
					status = con.getResponseCode();
					InputStream is = con.getInputStream();
					OutputStream os = new FileOutputStream(mDownloadDir + fileName);
					int len = 0;
					int hasRead = 0;
					// A cancel breaks out after the next read, leaving a partial file and sending
					// no broadcast.
					while((len = is.read(buffer)) != -1) {
						if(mUserCanceled) {
							break;
						}
						byte[] data = new byte[len];
						System.arraycopy(buffer, 0, data, 0, data.length);
						os.write(data);
						hasRead += len;
						// the content length is unknown (-1) or zero for some responses
						if (fileSize > 0) {
							// Example: 2048 of 8192 bytes read gives 2048 * 100 / 8192 = 25.
							mProgress = hasRead * 100 / fileSize;
						}
						// One message is posted per chunk read.
						mHandler.obtainMessage(MSG_UPDATE_PROGRESS).sendToTarget();
					}
					is.close();
					os.close();
					if(mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}
					// The extra carries the full saved path, directory plus file name.
					if(null != mPedingIntent && !mUserCanceled) {
					    mPedingIntent.putExtra("filename", mDownloadDir + fileName);
					    mContext.sendBroadcast(mPedingIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// no "filename": the download failed, with the server's status if it answered
					if(null != mPedingIntent && !mUserCanceled) {
					    mPedingIntent.putExtra("status", status);
					    mContext.sendBroadcast(mPedingIntent);
					}
				}
			}
		}).start();
	}

	/**
	 * Called when the user cancels the dialog; it only sets the flag, which the loop sees on its
	 * next chunk.
	 */
	public void onCancel(DialogInterface dialog) {
		mUserCanceled = true;	
	}

	@SuppressWarnings("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_UPDATE_PROGRESS) {
				mProgressDlg.setProgress(mProgress);
			}	
		}	
	};
}
