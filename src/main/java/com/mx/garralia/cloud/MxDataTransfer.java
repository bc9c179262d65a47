/*
 * Moves links, files and text messages between the user's devices through two FileSyncManager
 * tasks: "dsnd" for data coming to this device and "usnd" for the other direction. There is one
 * lazily created instance, and init must run before anything else because it creates both sync
 * tasks and the handler that upload callbacks post failures to. Push messages come in through
 * handleCloudSendMessage or handleCloudMessages. Each server path is marked fetched, then a link
 * is fetched with getDataNonBlock (its callback opens the link in a browser window) or a file
 * download starts. Uploads run as TaskScheduler background tasks, and their callbacks remove the
 * queued message on success; shouldFetchOfflineMsg makes the next link or file result trigger one
 * fetchPushMessages call.
 */
package com.mx.garralia.cloud;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.melberio.AccountInfo;
import com.mx.calnovan.Logger;
import com.mx.calnovan.CloudPrefs;
import com.mx.calnovan.FileUtil;
import com.mx.garralia.AppConfig;
import com.mx.garralia.CloudFileUtils;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.cloud.resend.model.DsndMessage;
import com.mx.garralia.cloud.resend.model.UsndMessage;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.statistics.transfer.StatisticsEventFactory;
import com.mx.garralia.statistics.transfer.StatisticsManager;
import com.mx.garralia.statistics.transfer.record.ReceiveDetail;
import com.mx.garralia.statistics.transfer.record.SendDetail;
import com.mx.garralia.statistics.transfer.record.StatisticsRecord;
import com.mx.braretro.TaskScheduler;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxDataTransfer
{
	final static String TAG = MxDataTransfer.class.getSimpleName();
	
    /**
     * Read once when the instance is built; generateServerPath and deleteCloudFile use it as this
     * device's id.
     */
    final String deviceId = DeviceInfo.getDeviceId();
    /**
     * Starts as the application context; init replaces it with the context it is given.
     */
    Context context = MxBrowser.getAppContext();
    
    private MxDataTransfer(){
    }
    
    private static MxDataTransfer instance;
    
    /**
     * Builds the instance on the first call and returns that same object after, so every caller
     * shares handler and shouldFetchOfflineMsg.
     */
    public static MxDataTransfer getInstance(){
    	if(instance == null){
    		instance = new MxDataTransfer();
    	}
    	return instance;
    }
    
    /**
     * The result reflects only whether the dsnd task was created (return code 0); the usnd return
     * code is not read.
     */
    final public boolean init(Context c)
    {
        context = c;
        
        // One callback object acts as progress, completion and data listener for both tasks, with
        // this instance passed as userdata for each role.
        SimpleFileSyncCallback cb = new SimpleFileSyncCallback();
        int r = FileSyncManager.getInstance().createSyncTask("dsnd", AppConfig.syncAppName, 0, cb, this, cb, this, cb, this, false, false);//创建下行数据同步任务,监听接口参数：progress_cb+userdata,SyncCompletedCallback+userdata,DataSyncCallback+userdata
        FileSyncManager.getInstance().createSyncTask("usnd", AppConfig.syncAppName, 0, cb, this, cb, this, cb, this, false, false);//创建上行数据同步任务,监听接口参数：progress_cb+userdata,SyncCompletedCallback+userdata,DataSyncCallback+userdata

        // Upload callbacks send failure messages to this handler, so uploads need init to have run
        // first.
        handler = new TransferHandler(this, c.getMainLooper());
        
		return r == 0;
    }
    
    /**
     * Completion callback for link fetches started by getDataNonBlock; the downloaded bytes hold
     * the link text.
     */
    class GetDataCallback extends SimpleFileSyncCallback
    {
		@Override
		public String getLogtag()
		{
			return TAG;
		}
		
		@Override
		public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outbuf, int outbuflen)
		{
			String logMsg = "GetDataCallback on_return err="+err;
			Logger.debug();
			// When statistics are on, a receive record keyed by the server path stores the fetch
			// error code.
			if(StatisticsManager.getInstance().enabled){
				StatisticsRecord event = 
						StatisticsEventFactory.create(path, 4);
				if(event.detail instanceof ReceiveDetail){
					ReceiveDetail statEvent = (ReceiveDetail)event.detail;
					statEvent.errorCode = err;
					StatisticsManager.getInstance();
				}
			}
			// A browser window opens only on success with sender info and a non-empty payload; for
			// example err=0 with outbuflen=0 opens nothing.
			if(err==0 && userdata!=null && outbuflen > 0){
				SenderInfo userInfo  = null;
				if(userdata != null && userdata instanceof SenderInfo){
					userInfo = (SenderInfo)userdata;
				}
				logMsg = "GetDataCallback on_return user_id = "+user_id+";app_name = "+app_name+";path="+path+";err = "+err+";"+" on_return"+userInfo;
				Logger.info();
				
				// open the received link in a new browser window
				Intent it = new Intent("com.mx.garralia.OPEN_IN_NEW");
				it.setClass(context, MxBrowserActivity.class);
				// NEW_TASK is required because the stored context may be the application context
				// rather than an activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Decodes the whole outbuf array with the platform default charset, not only the
				// first outbuflen bytes.
				it.putExtra("url", new String(outbuf));
				it.putExtra("appid", "com.mx.garralia.local");
				context.startActivity(it);
				
				// After the link opens, FetchCloudDataTask runs for the same path and sender
				// device.
				fetchCloudData(userInfo.deviceId, path);
				// fetch push msg for offlinePending msg
				if(shouldFetchOfflineMsg){
					logMsg = "GetDataCallback offlinePending" +
							" shouldFetchOfflineMsg = "+shouldFetchOfflineMsg;
					Logger.info();
					fetchPushMessages();
					shouldFetchOfflineMsg = false;
				}
			}
			
			// The superclass finishes completion handling, and its return value is passed back.
			return super.on_return(user_id, app_name, path, err, userdata, outbuf, outbuflen);
		}
	};
    
    /**
     * Starts an asynchronous fetch on the dsnd task and returns FileSyncManager's start code; the
     * sender's id, wrapped in SenderInfo, reaches GetDataCallback.on_return as userdata.
     */
    final int getDataNonBlock(String serverPath, String deviceId){
    	GetDataCallback getDataCallback = new GetDataCallback();
    	SenderInfo userInfo = new SenderInfo(deviceId);
    	int ret = FileSyncManager.getInstance().getData("dsnd", serverPath, getDataCallback, userInfo, getDataCallback, this);
    	String logMsg = "getDataNonBlock for dsnd severPath="+
    			serverPath+",start ret="+ret;
    	Logger.debug();
    	return ret;
    }
	
	/**
	 * The same DownloadOption is passed as userdata for both callback roles, so the callback can
	 * read fromDevice and the other options.
	 */
	public final int getFileNonBlock(String localPath, String severPath, DownloadOption option)
    {
		String logMsg = "getFileNonBlock serverPath = "+severPath+"; localPath = "+localPath;
		Logger.info();
		GetFileCallback callback = new GetFileCallback(context);
		return FileSyncManager.getInstance().getFile("dsnd", severPath, localPath, callback, option, callback, option);
    }
	
	/**
	 * Completion callback for file downloads started by getFileNonBlock.
	 */
	class GetFileCallback extends CloudDownloadCallback{
		
		public GetFileCallback(Context context) {
			super(context);
		}

		@Override
		public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outbuf, int outbuflen) {
			String logMsg = "GetFileCallback on_return user_id = "+user_id+";app_name = "+app_name+";path="+path+";err = "+err+";"+" on_return"+userdata;
			Logger.info();
			if(StatisticsManager.getInstance().enabled){
				StatisticsRecord event = 
						StatisticsEventFactory.create(path, 4);
				if(event.detail instanceof ReceiveDetail){
					ReceiveDetail statEvent = (ReceiveDetail)event.detail;
					statEvent.errorCode = err;
					StatisticsManager.getInstance();
				}
			}
			// fetch push msg for offlinePending msg
			if(shouldFetchOfflineMsg){
				logMsg = "GetFileCallback offlinePending" +
						" shouldFetchOfflineMsg = "+shouldFetchOfflineMsg;
				Logger.info();
				fetchPushMessages();
				shouldFetchOfflineMsg = false;
			}
			super.on_return(user_id, app_name, path, err, userdata, outbuf, outbuflen);
			// Returns the transfer error code and ignores the superclass result.
			return err;
		}
    }
    
    /**
     * The file name is the text after the last '/', or the whole string if there is none
     * (lastIndexOf gives -1, +1 gives 0), e.g. "/sdcard/a/b.txt" gives "b.txt". Returns 0 at once;
     * the outcome arrives only through the callback.
     */
    public final int uploadFileForDSND(String localPath, DsndMessage task){
    	String fileName = localPath.substring(localPath.lastIndexOf('/')+1);
    	task.fileName = fileName;
    	UpLoadDataForDSNDCallback callback = new UpLoadDataForDSNDCallback(context);
    	DsndFileUploadTask mt = new DsndFileUploadTask(this, task, localPath, callback);
    	TaskScheduler.getInstance().execute(mt);
		return 0;
    }
    
    /**
     * Callback for dsnd uploads; userdata is always the DsndMessage being sent.
     */
    class UpLoadDataForDSNDCallback extends CloudUploadCallback {
    	
        public UpLoadDataForDSNDCallback(Context context) {
			super(context);
		}
        
        /**
         * Emptied here so the base upload step runs only where on_return calls super.onUploaded
         * itself.
         */
        @Override
        protected final void onUploaded(Uri uri){}

		@Override
		public int on_progress(String user_id, String app_name, String path, long total_bytes, long uploaded_bytes, long delta_bytes, Object userdata) {
			DsndMessage message = (DsndMessage)userdata;
			// Progress is forwarded only for messages with a uri, and the base class gets the
			// parsed Uri instead of the message.
			if(message.uri == null){
				return 0;
			}
			return super.on_progress(user_id, app_name, path, total_bytes, uploaded_bytes, delta_bytes, Uri.parse(message.uri));
		}
		
		@Override
		public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outbuf, int outbuflen) {
			String logMsg = "PutFileCallback on_return user_id = "+user_id+";app_name = "+app_name+
					";path="+path+";err = "+err+"; userdata = "+userdata;
			Logger.info();
			if(userdata != null){
				DsndMessage message = (DsndMessage)userdata;
				// When statistics are on, a send record keyed by messageId stores the target
				// device, error code and file name.
				if(StatisticsManager.getInstance().enabled){
					StatisticsRecord event =  
							StatisticsEventFactory.create(message.messageId, 1);
					if(event.detail instanceof SendDetail){
						SendDetail statEvent = (SendDetail)event.detail;
						statEvent.device = message.device;
						statEvent.errorCode = err;
						statEvent.title = message.fileName;
						StatisticsManager.getInstance();
					}
				}
				// The base completion handling runs only for messages with a uri, again receiving
				// the Uri in place of the message.
				if(message.uri != null){
					super.on_return(user_id, app_name, path, err, Uri.parse(message.uri), outbuf, outbuflen);
				}
			}
			if(err==0 && userdata!=null){
				// remove the uploaded message
				DsndMessage message = (DsndMessage)userdata;
				message.status = "uploaded";
				boolean from_resend_thread = message.fromResendThread;
				// Messages sent again by the resend thread skip the base onUploaded step; the rest
				// get it before removal.
				if(!from_resend_thread && message.uri != null){
					super.onUploaded(Uri.parse(message.uri));
				}
				// Removes the message from the pending queue once the upload succeeds, so it is
				// not sent again.
				removeDSNDMessage(message);
				
			}else if(err==-12){
				// error -12 is not reported to the handler
				
			}else{
				// report the failed upload to the handler
				
				Message msg = Message.obtain();
				// The failed DsndMessage travels in obj, with what 0 and result=false in the data
				// bundle, and TransferHandler handles it on the main looper.
				msg.obj = userdata;
				msg.what = 0;
				msg.getData().putBoolean("result", false);
				MxDataTransfer.this.handler.sendMessage(msg);
			}
			return err;
		}
	}
    
    /**
     * Takes the file name the same way as uploadFileForDSND, e.g. "/x/y.png" gives "y.png";
     * returns 0 before the upload runs.
     */
    public final int uploadFileForUSND(String fileName, UsndMessage task){
    	String filePath = fileName.substring(fileName.lastIndexOf('/')+1);
    	task.fileName = filePath;
    	UploadDataForUSNDCallBack callback = new UploadDataForUSNDCallBack(context);
    	UsndFileUploadTask mt = new UsndFileUploadTask(this, task, fileName, callback);
    	TaskScheduler.getInstance().execute(mt);
		return 0;
    }
    
    /**
     * Works like the dsnd upload callback, but records no statistics and never calls the base
     * onUploaded step.
     */
    class UploadDataForUSNDCallBack extends CloudUploadCallback
    {
        public UploadDataForUSNDCallBack(Context context) {
            super(context);
        }
        
        @Override
        protected final void onUploaded(Uri uri){}
        
        @Override
        public int on_progress(String user_id, String app_name, String path, long total_bytes, long uploaded_bytes, long delta_bytes, Object userdata) {
            UsndMessage message = (UsndMessage)userdata;
            if(message.uri == null){
                return 0;
            }
            return super.on_progress(user_id, app_name, path, total_bytes, uploaded_bytes, delta_bytes, Uri.parse(message.uri));
        }
        
        @Override
        public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outbuf, int outbuflen) {
        	String logMsg = "UploadFileForUSNDCallBack on_return: user_id = "+user_id+";app_name = "+app_name+";path="+path+";err = "+err+"; userdata = "+userdata+" outdatalen: "+outbuflen;
        	Logger.info();
        	if(userdata != null){
        		UsndMessage message = (UsndMessage)userdata;
                if(message.uri != null){
                    super.on_return(user_id, app_name, path, err, Uri.parse(message.uri), outbuf, outbuflen);
                }
        	}
            if(err==0 && userdata!=null){
                // remove the uploaded message
            	UsndMessage message = (UsndMessage)userdata;
            	message.status = "uploaded";
                removeUSNDMessage(message);
            }else if(err==-12){
                // error -12 is not reported to the handler
                
            }else{
                // report the failed upload to the handler
                Message msg = Message.obtain();
                msg.obj = userdata;
                // what stays 0 because obtained messages come back cleared, which matches the dsnd
                // failure path.
                msg.getData().putBoolean("result", false);
                MxDataTransfer.this.handler.sendMessage(msg);
            }
            return err;
        }
    }
    
    /**
     * Content is encoded with the platform default charset, then sent by a background task whose
     * result reaches the usnd callback.
     */
    public final void uploadMessageForUSND(UsndMessage task){
    	byte[] inbuf = task.content.getBytes();
    	UploadDataForUSNDCallBack callback = new UploadDataForUSNDCallBack(context);
    	UsndMessageUploadTask mt = new UsndMessageUploadTask(this, task, inbuf, callback);
    	TaskScheduler.getInstance().execute(mt);
    }
    
    Handler handler;
    
    /**
     * Builds "/" + deviceId + "/" + milliseconds, e.g. device "abc" at time 1234 gives
     * "/abc/1234"; two calls in the same millisecond give the same path.
     */
    public final String generateServerPath(){
        return "/" + deviceId + "/" + System.currentTimeMillis();
    };
    
    /**
     * Schedules the upload and returns 0 right away; a send statistics record is created after
     * scheduling when statistics are on.
     */
    public final int uploadMessageNonBlock(DsndMessage message){
    	byte[] inbuf = message.content.getBytes();
    	String logMsg = "uploadMessageNonBlock start to upload message "+inbuf;
    	Logger.info();
    	UpLoadDataForDSNDCallback callback = 
    			new UpLoadDataForDSNDCallback(context);
    	DsndMessageUploadTask mt = new DsndMessageUploadTask(this, message, inbuf, callback);
    	TaskScheduler.getInstance().execute(mt);
    	if(StatisticsManager.getInstance().enabled){
    		StatisticsEventFactory.create(message.messageId, 1);
    		StatisticsManager.getInstance();
    	}
        return 0;
    }

    /**
     * Set by handleCloudSendMessage for offline pushes with more pending messages; read and
     * cleared by the download callbacks.
     */
    public boolean shouldFetchOfflineMsg;
    /**
     * Starts FetchPushMessagesTask with this instance and records a fetch event when statistics
     * are on.
     */
    public final void fetchPushMessages(){
		FetchPushMessagesTask task = new FetchPushMessagesTask(this);
		task.execute();
		if(StatisticsManager.getInstance().enabled){
			StatisticsEventFactory.create("fetch_push_msg", 5);
			StatisticsManager.getInstance();
		}
    };
    
    /**
     * Runs FetchCloudDataTask for the given path and sender device.
     */
    public final void fetchCloudData(String senderDeviceId, String filePath){
    	FetchCloudDataTask task = new FetchCloudDataTask(this, filePath, senderDeviceId);
    	task.execute();
    }
    
    /**
     * Sends a form-encoded delete request for the path and waits for the result. Only the path is
     * URI-encoded; the other fields are joined as they are. Returns false after a socket timeout,
     * otherwise postDelete's result.
     */
    final boolean deleteCloudFile(String serverPath, String senderDeviceId){
        String url = "https://transfile-s.example/transfile/device";
        com.mx.garralia.net.HttpClient httpUtils = new com.mx.garralia.net.HttpClient();
        String username = AccountInfo.getInstance().getUserName();
        String authapp = AppConfig.authApp;
        String authkey = AccountInfo.getInstance().getAuthKey();
        String device = this.deviceId;
        String from_device = senderDeviceId;
        String path = Uri.encode(serverPath);
        String postData = "action=delete&user="+username+"&authapp="+authapp+"&authkey="+authkey+"&device="+device+"&from_device="+from_device+"&path="+path;
        boolean b = false;
		try {
			b = httpUtils.postDelete(url, postData);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		}
         return b;
    }

	// Handles the fetched push messages: links are opened, files are downloaded
	void handleCloudMessages(String json)
	{
		// Null or empty input returns before the stored dsnd value is cleared.
		if(TextUtils.isEmpty(json)){
			return;
		}
		// Clears the stored dsnd value and cancels the notification before parsing, so both happen
		// even if parsing fails.
		CloudPrefs.putString(context, "dsnd", "");
		// the notification id is a resource id
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2131165280);
		try {
			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++){
				// getJSONObject throws for an element that is not an object, which ends the whole
				// loop in the catch below and skips the remaining items.
				JSONObject item = array.getJSONObject(i);
				if(item == null){
					continue;
				}
				// optString returns an empty string for missing keys, so every field is non-null.
				String dataType = item.optString("type");
				String serverPath = item.optString("path");
				String fromDevice = item.optString("from_device");
				String screenName = item.optString("screen_name");
				String logMsg = "getCloudData dataType = "+dataType+"; serverPath = "+serverPath+"; fromDevice = "+fromDevice;
				Logger.info();
				// A path already fetched only reruns fetchCloudData. A new path is marked fetched
				// before its transfer starts, so a repeated push takes the first branch.
				if(CloudFileUtils.isFetched(serverPath)){
					if(StatisticsManager.getInstance().enabled){
						StatisticsEventFactory.create(serverPath, 3).detail.title = screenName;
						StatisticsManager.getInstance();
					}
					fetchCloudData(fromDevice, serverPath);
				}else{
					CloudFileUtils.markFetched(serverPath, fromDevice);
					if("link".equals(dataType)){
						if(StatisticsManager.getInstance().enabled){
							StatisticsRecord event = 
									StatisticsEventFactory.create(serverPath, 4);
							if(event.detail instanceof ReceiveDetail){
								ReceiveDetail statEvent = (ReceiveDetail)event.detail;
								statEvent.device = fromDevice;
								statEvent.type = "link";
								statEvent.title = screenName;
								StatisticsManager.getInstance();
							}
						}
						getDataNonBlock(serverPath, fromDevice);
					}else{
						Logger.info();
						// Removes all whitespace, then illegal characters, e.g. "my file.pdf"
						// becomes "myfile.pdf"; the result is appended to the download directory.
						String fileName = FileUtil.removeIllegalChars(screenName.replaceAll("\\s*", ""));
						String localPath = AppConfig.downloadDir+fileName;
						DownloadOption option = new DownloadOption();
						option.fromDevice = fromDevice;
						CloudDownloader.startDownload(context, localPath, serverPath, fromDevice, option);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static entry point for one pushed message; it uses the passed context rather than the
	 * instance context.
	 */
	public static void handleCloudSendMessage(Context context,
			CloudMessage message, boolean isOfflineMsg)
	{
		int msgCountInDb = CloudFileUtils.getMessageCount();
		String logMsg = "handleCloudSendMessage message = "+message+
				"needFetchOfflineMsg = "+isOfflineMsg
				+"; jsonObj.pending -1 = "+(message.pending-1)+"; msg count in database = "+msgCountInDb;
		Logger.info();
		// pending includes this message, so pending-1 counts the others; e.g. pending=5 with 3
		// stored messages gives 4 > 3, which sets the flag for offline pushes.
		if(message.pending-1 > msgCountInDb){
			
			// go here only for offline msg
			if(isOfflineMsg){
				getInstance().shouldFetchOfflineMsg = true;
			}
			logMsg = "handleCloudSendMessage offlinePending" +
					" offlineMsgCount = "+msgCountInDb+";"
					+"shouldFetchOfflineMsg = "+getInstance().shouldFetchOfflineMsg+"; " +
							"pending = "+message.pending;
			Logger.info();
		}
		
		// A path already marked fetched is ignored, so duplicate pushes start no second transfer.
		if(CloudFileUtils.isFetched(message.serverPath)){
			logMsg = "this has been fetched = "+message;
			Logger.info();
			return;
		}
		
		// Marked before the transfer starts, so a repeat push arriving mid-transfer is also
		// ignored.
		CloudFileUtils.markFetched(message.serverPath, message.fromDevice);
		
		if("link".equals(message.type)){
			if(StatisticsManager.getInstance().enabled){
				StatisticsRecord event = 
						StatisticsEventFactory.create(message.serverPath, 4);
				if(event.detail instanceof ReceiveDetail){
					ReceiveDetail statEvent = (ReceiveDetail)event.detail;
					statEvent.device = message.fromDevice;
					statEvent.type = "link";
					statEvent.title = message.screenName;
					StatisticsManager.getInstance();
				}
			}
			// Start to get link and open in browser
			final MxDataTransfer mt = MxDataTransfer.getInstance();
			mt.getDataNonBlock(message.serverPath, message.fromDevice);
			logMsg = "start to get data for link,serverPath="+message.serverPath;
			Logger.debug();
		}else{
			// Start to get file transfer
			String srcFile = message.screenName;
			// The same name cleaning as handleCloudMessages: whitespace removed, illegal
			// characters stripped, download directory prefixed.
			srcFile = srcFile.replaceAll("\\s*", "");
			srcFile = FileUtil.removeIllegalChars(srcFile);
			srcFile = AppConfig.downloadDir+srcFile;
			DownloadOption option = new DownloadOption();
			option.fromDevice = message.fromDevice;
			String serverPath = message.serverPath;
			String title = message.screenName;
			
			int result = CloudDownloader.startDownload(context, srcFile, serverPath, message.fromDevice, option);
			// Any result except -100 opens the download list in a new task.
			if(-100 != result){
				Intent i = new Intent(context, DownloadActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
			logMsg = "handleTransferFile not link = ;ret = "+result;
			Logger.info();
		}
	}
	
	/**
	 * Removal runs in a background task that cannot be cancelled, so the queue update still
	 * finishes if tasks are cancelled; a removal statistics record follows when statistics are on.
	 */
	public final void removeDSNDMessage(DsndMessage message){
		com.mx.braretro.BackgroundTask task = new RemoveDsndMessageTask(this, message);
		task.setCancelable(false);
		TaskScheduler.getInstance().execute(task);
		
		if(StatisticsManager.getInstance().enabled){
			StatisticsEventFactory.create(message.messageId, 2);
			StatisticsManager.getInstance();
		}
	}
	
	/**
	 * Same non-cancellable background removal as for dsnd, but with no statistics record.
	 */
	public final void removeUSNDMessage(UsndMessage message){
		com.mx.braretro.BackgroundTask task = new RemoveUsndMessageTask(this, message);
		task.setCancelable(false);
		TaskScheduler.getInstance().execute(task);
	}
}
