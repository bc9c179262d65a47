/*
 * Wraps the shared FileSyncManager for the one app named "disk", turning each disk operation into
 * a single async call with the app name and put mode fixed. A caller gets the eager singleton and
 * calls initTransfer once to store the Context and register the change-broadcasting callback.
 * After that it can issue uploads, data puts and gets, downloads, deletes, updates and listings.
 * isReady reports whether init returned 0, and stop clears that flag before cleaning the app. Each
 * transfer method returns the manager's int code unchanged.
 */
package com.mx.garralia.cloud.disk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.CloudDownloadCallback;
import com.mx.garralia.cloud.CloudFileInfo;
import com.mx.garralia.cloud.CloudUploadCallback;
import com.mx.garralia.cloud.FileSyncManager;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.braretro.BroadcastManager;

import java.util.ArrayList;

public class CloudDiskTransfer {

	/**
	 * Created when the class loads, so every getInstance call returns the same object, and its
	 * context, callback and ready flag are shared by all callers.
	 */
	private static final CloudDiskTransfer instance = new CloudDiskTransfer();
	/**
	 * True only after initTransfer got 0 from initApp, and only until stop is called.
	 */
	private boolean ready = false;
	private SimpleFileSyncCallback callback;
	/**
	 * Set only by initTransfer; the convenience overloads hand it to new callbacks, so before init
	 * they receive null.
	 */
	private Context context;

	private CloudDiskTransfer() {
	}

	public static CloudDiskTransfer getInstance() {
		return instance;
	}

	public boolean initTransfer(Context context) {
		this.context = context; 
		
		// Both change events broadcast the same local-storage action so listeners can refresh,
		// then fall through to the base class, which returns 0.
		callback = new SimpleFileSyncCallback(){
			
			@Override
			public int on_change_notify(String user_id, int notify_mode, String app_name,
					String path, boolean is_del, boolean is_dir, byte[] buff,
					int size, long mtime, Object userdata) {
				Intent intent = new Intent("com.mx.garralia.cloud.storage.local");
				BroadcastManager.getInstance().broadcast(intent);
				return super.on_change_notify(user_id, notify_mode, app_name, path, is_del,
						is_dir, buff, size, mtime, userdata);
			}

			@Override
			public int on_patch_change_notify(String userid, int eventType,
					String app, FileEntry[] entries, Object userdata) {
				Intent intent = new Intent("com.mx.garralia.cloud.storage.local");
				BroadcastManager.getInstance().broadcast(intent);
				return super.on_patch_change_notify(userid, eventType, app, entries, userdata);
			}
			
		};
		
		// The same callback object and this instance fill all three callback/userdata pairs, and
		// both trailing flags are true.
		int ret = FileSyncManager.getInstance().initApp("disk", AppConfig.cloudDiskDir, 3, callback, this,callback, this,callback, this,true,true);
		
		if (ret == 0){
			ready = true;
		} else {
			ready = false;
		}
		String log = "DiskTransfer inited ok,ret=" + ret;
		return ready;
	}
	  
	public int uploadFileNonblock(String uri, String localPath, String serverPath,Uri clouduri)
	{
		// clouduri serves as both the callback data and the userdata for a new CloudUploadCallback
		// built on the stored context.
		return uploadFileNonblock(localPath, serverPath,new CloudUploadCallback(context),clouduri,clouduri);
	}

	public int uploadFileNonblock(String localPath, String serverPath,FileSyncCallback cb, Object cbData, Object userdata)
	{	
		// Uses FAIL_CONFLICT rather than OVERWRITE; cb fills both callback slots, with cbData in
		// the first and userdata in the second.
		int ret = FileSyncManager.getInstance().putFileAsync("disk", serverPath, FileSync.PUT_MODE.FAIL_CONFLICT, localPath,cb,cbData,cb,userdata);
		String log = "upload file :"+localPath+" ret:"+ret;
		return ret;
	}
	
	public int  putDataNonblock(String serverPath, String data, Uri uri)
	{
		serverPath = genServerPath(serverPath);
		int ret = 0;
		try {
			// The length passed is the UTF-8 byte count, not the character count: "é" gives 2
			// bytes. A null data or any exception from the call is caught and printed, and 0 is
			// returned because ret starts at 0.
			byte[] bytes = data.getBytes("utf-8");
			CloudDownloadCallback callback = new CloudDownloadCallback(context);
			ret = FileSyncManager.getInstance().putDataAsync("disk", 
					serverPath,
					FileSync.PUT_MODE.FAIL_CONFLICT,
					bytes, 
					bytes.length, 
					callback,
					uri,
					callback,
					uri,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String log = "upload data :"+serverPath+" ret:"+ret;
		return ret;
	}
	
	public int  putDataNonblock(String serverPath, String data, FileSyncCallback cb,Object userData)
	{
		// Same steps as the Uri overload, but the caller's callback and userdata fill both slots.
		serverPath = genServerPath(serverPath);
		int ret = 0;
		try {
			byte[] bytes = data.getBytes("utf-8");
			ret = FileSyncManager.getInstance().putDataAsync("disk", 
					serverPath,
					FileSync.PUT_MODE.FAIL_CONFLICT,
					bytes, 
					bytes.length,
					cb,
					userData,
					cb,
					userData,
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String log = "upload data :"+serverPath+" ret:"+ret;
		return ret;
	}
	
	public int getDataNonblock(String serverPath, FileSyncCallback cb,Object userdata)
	{
		// Unlike the put methods, serverPath is passed as given, so the caller must supply any
		// leading slash.
		int ret = FileSyncManager.getInstance().getDataAsync("disk",
				serverPath,
				cb,
				userdata,
				cb,
				userdata,
				true);
		
		String log = "get data :"+serverPath+" ret:"+ret;
		return ret;
	}
	
	public int downloadFileNonblock( String serverPath, String displayName,String localPath,Uri uri)
	{
		CloudDownloadCallback  callback = new CloudDownloadCallback(context);
		// The Uri travels inside a CloudFileInfo, which is the data for both callback slots.
		CloudFileInfo fileInfo = new CloudFileInfo();
		fileInfo.uri = uri;
		int ret = FileSyncManager.getInstance().getFileAsync("disk", serverPath, localPath,callback,fileInfo, callback,fileInfo);
		String log = "download file nonblock :"+displayName+" ret:"+ret;
		return ret;
	}
	
	public int downloadFileNonblock( String serverPath, String displayName,String localPath,FileSyncCallback cb,Object cbdata,Object userdata)
	{
		int ret = FileSyncManager.getInstance().getFileAsync("disk", serverPath, localPath,cb,cbdata, cb,userdata);
		String log = "upload file :"+displayName+" ret:"+ret;
		return ret;
	}
	
	public int deleteFileNonblock(String path,FileSyncCallback cb , Object userdata)
	{
		// The last flag is false here, where the transfer calls pass true.
		int ret =  FileSyncManager.getInstance().deleteFileAsync("disk", path, cb, userdata,false);
		String log = "delete file ret:"+ret;
		return ret;
	}
	public int update(FileSyncCallback cb , Object userdata)
	{
		int ret = FileSyncManager.getInstance().updateApp("disk", cb, userdata);
		String log = "update ret:"+ret;
		return ret;
	}
	
	public int getFileList(ArrayList filelist)
	{ 
		int ret =  FileSyncManager.getInstance().listFiles("disk",filelist);
		// The manager fills the caller's list; a null list makes size() throw after the call
		// returns.
		String log = "getFileList ret:"+ret+",size="+filelist.size();
		return ret;
	}
	
	//服务器路径必须是绝对路径
	public static String genServerPath(String serverPath)
	{
		// Prefixes one slash: "notes/a.txt" becomes "/notes/a.txt", and a path already starting
		// with "/" gets a second one.
		return "/"+serverPath;
	}
	
	public boolean isReady(){
		return ready;
	}

	public void stop() {
		// Cleared before cleanApp, so isReady already reports false while the app is being
		// cleaned.
		ready = false;
		FileSyncManager.getInstance().cleanApp("disk");

	}
}
