/*
 * Runs a background cleanup chosen by a command number. For CLEAN_WEBKIT_CACHE it deletes the
 * WebView cache directory tree and, through the stored context, the webviewCache.db database.
 */
package com.mx.garralia.tasks;

import android.content.Context;
import android.os.Handler;
import android.webkit.CacheManager;

import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.calnovan.FileUtil;

public class DataCleanTask extends MxAsyncTaskRequest {
	public final static int CLEAN_WEBKIT_CACHE = 1;

	private int mCommandId;

	private Context mContext = null;
	public DataCleanTask(Context con,Handler handler,int taskId,int cmd) {
		super(handler, taskId);
        mCommandId = cmd;
        mContext = con;
	}
	
	@Override
	protected void doTaskInBackground() {
		
        // Any other command value makes the run do nothing.
        if (mCommandId == CLEAN_WEBKIT_CACHE) {
            FileUtil.deleteRecursive(CacheManager.getCacheFileBaseDir());
            mContext.deleteDatabase("webviewCache.db");
        }
    }
	
}
