/*
 * Singleton that sends files and bytes to the user's other devices (app "dsnd") or to contacts
 * (app "usnd") through FileSyncManager, and receives what other devices push. init must run first:
 * it stores the context, builds this device's id and a main-thread handler, creates the callbacks
 * and registers both apps. Each send sets serverPath and queues an upload task on TaskScheduler;
 * results reach resultHandler as message 0 with a success flag, and usnd uploads first post a
 * notice to the transfer server. Incoming and offline messages are kept only if addressed to this
 * device, then opened as a link or downloaded.
 */
package com.mx.garralia.cloud;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxActionDefine;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.OffMsgDao;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.tablet.R;
import com.mx.braretro.TaskScheduler;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送到设备(dsnd)与发送给联系人(usnd)的文件传输
 */
public final class MxFileTransfer {

	/**
	 * Simple class name, used as a log tag.
	 */
	static final String TAG = MxFileTransfer.class.getSimpleName();

	/** 联系人发送完成后通知的传输服务器 */
	public static String transferUrl = "https://files.example/transfile/";

	/**
	 * Created lazily in getInstance, which is synchronized so two threads never create two
	 * instances.
	 */
	private static MxFileTransfer instance = null;

	/**
	 * Null until init runs; start and receive do nothing while it is null.
	 */
	Context context;

	/** 本设备的标识 */
	String deviceId;

	/**
	 * Bound to the main looper, so results and the link-opening activity start run on the UI
	 * thread.
	 */
	Handler resultHandler;

	/** 后台时收到了dsnd消息 */
	public boolean lastUserId;

	/** 正在发送的数据在服务器上的路径 */
	private String serverPath;

	/**
	 * Labels keyed by server path, read by downloadFile for infos that carry no label.
	 */
	private final HashMap<String, String> taskLabels = new HashMap<String, String>();

	/**
	 * Shared by both dsnd registration slots and every dsnd upload; it forwards only success or
	 * failure.
	 */
	private FileSyncCallback sendCallback;

	private UploadFileForUSNDCallBack usndCallback;

	/**
	 * Used only for link messages, where the fetched bytes are the URL text.
	 */
	private FileSyncCallback linkCallback;

	public static synchronized MxFileTransfer getInstance() {
		if (instance == null) {
			instance = new MxFileTransfer();
		}
		return instance;
	}

	public int init(Context context) {
		this.context = context;
		deviceId = FileTypes.buildUserKey();
		resultHandler = new TransferResultHandler(this, context.getMainLooper());
		sendCallback = new SimpleFileSyncCallback() {
			@Override
			public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outdata, int outlen) {
				// Message what 0 carries Boolean.TRUE only when err is 0; the handler gets neither
				// path nor data.
				resultHandler.obtainMessage(0, Boolean.valueOf(err == 0)).sendToTarget();
				return 0;
			}
		};
		usndCallback = new UploadFileForUSNDCallBack();
		// 别的设备发来的链接: 取到后在新标签打开
		linkCallback = new SimpleFileSyncCallback() {
			@Override
			public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outdata, int outlen) {
				// A failed fetch or empty data opens nothing.
				if (err == 0 && outlen > 0) {
					final Intent intent = new Intent(MxActionDefine.OPEN_URL_IN_NEW_ACTION);
					intent.setClass(MxFileTransfer.this.context, MxBrowserActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The bytes become the URL using the platform default charset.
					intent.putExtra("url", new String(outdata, 0, outlen));
					// Started through the main-thread handler; NEW_TASK lets the start work from a
					// context that is not an activity.
					resultHandler.post(new Runnable() {
						@Override
						public void run() {
							MxFileTransfer.this.context.startActivity(intent);
						}
					});
				}
				return 0;
			}
		};
		// dsnd is registered with its last flag true and usnd with it false. usnd is set up only
		// if dsnd returned 0, so the first nonzero code is what comes back.
		int ret = FileSyncManager.getInstance().initApp("dsnd", AppConfig.cloudFileDir, 3, sendCallback, this,
				sendCallback, this, sendCallback, this, true, true);
		if (ret == 0) {
			ret = FileSyncManager.getInstance().initApp("usnd", AppConfig.cloudFileDir, 3, usndCallback, this,
					usndCallback, this, usndCallback, this, true, false);
		}
		return ret;
	}

	/** 取离线时别的设备发来的文件 */
	public void start() {
		// Anonymous users get no offline fetch and no replay of stored messages.
		if (context != null && !AccountManager.isCurrentUserAnonymous()) {
			new FetchOfflineMessagesTask(this).execute();
			// Null makes receive replay the dsnd messages saved in preferences.
			receive(null);
		}
	}

	String getDeviceId() {
		return serverPath;
	}

	/**
	 * E.g. device id D at time 12345 gives /D/12345.
	 */
	public String newServerPath() {
		return "/" + deviceId + "/" + System.currentTimeMillis();
	}

	/**
	 * Keyed by path, so a second label for the same path replaces the first.
	 */
	public void setTaskLabel(String label, String serverPath) {
		taskLabels.put(serverPath, label);
	}

	private static String screenName() {
		return AccountManager.getCurrentUser().nickname;
	}

	/**
	 * The target device's id leads the server path, e.g. /D2/photo.jpg for /sdcard/photo.jpg,
	 * while this device's own id travels in the CloudDataObject. A nonzero validateFile code is
	 * returned and nothing is sent.
	 */
	public int sendToDevice(String path, String deviceId, String type) {
		int ret = FileTypes.validateFile(path);
		if (ret == 0) {
			serverPath = "/" + deviceId + "/" + new File(path).getName();
			TaskScheduler.getInstance().execute(new DsndFileUploadTask(this, path, sendCallback,
					new CloudDataObject(deviceId, type, this.deviceId, screenName())));
		}
		return ret;
	}

	public int sendFile(String path, String deviceId, String type) {
		return sendToDevice(path, deviceId, type);
	}

	/**
	 * No validation here: the bytes are always queued, under the given name.
	 */
	public void sendBytes(byte[] data, String deviceId, String type, String name) {
		serverPath = "/" + deviceId + "/" + name;
		TaskScheduler.getInstance().execute(new DsndByteUploadTask(this, data, sendCallback,
				new CloudDataObject(deviceId, type, this.deviceId, screenName())));
	}

	/**
	 * For contacts the path starts with this device's own id, e.g. /D/report.pdf.
	 */
	public int sendFile(String path, String type, JSONArray contacts, String message) {
		int ret = FileTypes.validateFile(path);
		if (ret == 0) {
			serverPath = "/" + deviceId + "/" + new File(path).getName();
			TaskScheduler.getInstance().execute(new UsndFileUploadTask(this, path, usndCallback,
					new JsonDataObject(contacts, message, type, screenName())));
		}
		return ret;
	}

	public void sendData(byte[] data, String type, String name, JSONArray contacts, String message) {
		serverPath = "/" + deviceId + "/" + name;
		TaskScheduler.getInstance().execute(new UsndByteUploadTask(this, data, usndCallback,
				new JsonDataObject(contacts, message, type, screenName())));
	}

	/**
	 * Returns 0 at once; the outcome goes to CloudUploadCallback, not to resultHandler.
	 */
	public int uploadFile(String title, String localFile, String serverPath, Uri uri) {
		TaskScheduler.getInstance().execute(new DsndUriUploadTask(this, serverPath, localFile,
				new CloudUploadCallback(context), uri, title));
		return 0;
	}

	/**
	 * A missing label is filled from the one saved by setTaskLabel for the same server path; the
	 * same callback and info fill both callback and userdata pairs.
	 */
	public int downloadFile(String fileName, String serverPath, CloudFileInfo info) {
		if (info.label == null) {
			info.label = taskLabels.get(serverPath);
		}
		CloudDownloadCallback callback = new CloudDownloadCallback(context);
		return FileSyncManager.getInstance().getFileAsync("dsnd", serverPath, fileName, callback, info, callback, info);
	}

	private void receiveFile(String path, String fromDevice) {
		// The local name is the last path segment, saved under the cloud file dir; e.g. /D/a/b.png
		// becomes cloudFileDir + b.png.
		String name = path.substring(path.lastIndexOf('/') + 1);
		CloudTransferHelper.startPushDownload(context, AppConfig.cloudFileDir + name, path, fromDevice,
				new CloudFileInfo());
	}

	/**
	 * 别的设备发来的(dsnd推送): 链接在新标签打开, 文字、图片和文件下载; message为null时取后台时存下的消息
	 */
	public void receive(String message) {
		if (context == null) {
			return; // 云服务尚未启动: 启动时(start)再取存下的消息
		}
		// Saved messages live under key dsnd as a JSON object whose body array holds the message
		// strings.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			JSONArray body = new JSONArray();
			if (message != null) {
				body.put(message);
			} else {
				// A missing key reads as {}, so body becomes null and the loop below runs zero
				// times.
				body = new JSONObject(prefs.getString("dsnd", "{}")).optJSONArray("body");
				// The saved batch is removed, the flag cleared and the notification with id
				// app_name cancelled before any message is handled, so each batch is handled once.
				prefs.edit().remove("dsnd").commit();
				lastUserId = false;
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.app_name);
			}
			// A JSON error stops the loop at that message; earlier messages have already been
			// acted on.
			for (int i = 0; body != null && i < body.length(); i++) {
				DsndMessage dsnd = new DsndMessage(body.getString(i));
				// Only paths under this device's own id are handled, e.g. /D/x for device D.
				if (!dsnd.mPath.startsWith("/" + deviceId + "/")) {
					continue; // 发给用户的另一台设备的
				}
				if ("link".equals(dsnd.mType)) {
					// Links are fetched as data and opened by linkCallback; every other type is
					// downloaded as a file.
					FileSyncManager.getInstance().getDataAsync("dsnd", dsnd.mPath, linkCallback, null, linkCallback, this, false);
				} else {
					receiveFile(dsnd.mPath, dsnd.mFromDevice);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 离线消息: {"files":[{"path":..,"from":..}]} */
	void handleOfflineMessages(String result) {
		// Null or empty results are ignored.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			JSONArray files = new JSONObject(result).optJSONArray("files");
			for (int i = 0; files != null && i < files.length(); i++) {
				JSONObject file = files.getJSONObject(i);
				String path = file.getString("path");
				// Paths already in OffMsgDao are skipped, so a repeated fetch downloads nothing
				// twice. New ones are recorded, downloaded, then deleted from the server by a
				// background task.
				if (!OffMsgDao.hasOffMsg(path)) {
					OffMsgDao.insert(path, file.optString("from"));
					receiveFile(path, file.optString("from"));
					new DeleteFileMsgTask(this, path, path.substring(path.lastIndexOf('/') + 1)).execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean deleteFileMsg(String remotePath, String fileName) {
		try {
			// Posts a form body with path and name URL-encoded; any exception is printed and
			// reported as false.
			return new com.mx.garralia.net.HttpClient().postDelete(transferUrl + "device",
					"action=delete&user=" + AccountManager.getCurrentUserId() + "&device=" + deviceId + "&path="
							+ Uri.encode(remotePath) + "&name=" + Uri.encode(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送给联系人的数据上传后，通知传输服务器转给联系人
	 */
	class UploadFileForUSNDCallBack extends SimpleFileSyncCallback {
		/**
		 * Only usnd upload tasks carry recipients; any other userdata leaves data null, and that
		 * counts as failure.
		 */
		@Override
		public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outdata,
				int outlen) {
			// userdata is the upload task, whose listener holds the recipients
			CloudDataObject listener = userdata instanceof UsndFileUploadTask ? ((UsndFileUploadTask) userdata).taskListener
					: userdata instanceof UsndByteUploadTask ? ((UsndByteUploadTask) userdata).taskListener : null;
			// usnd tasks are always built here with a JsonDataObject, so this cast holds for them.
			JsonDataObject data = (JsonDataObject) listener;
			// Failures go straight to resultHandler; a successful upload sends no result from
			// here, only the server notice.
			if (err != 0 || data == null) {
				resultHandler.obtainMessage(0, Boolean.valueOf(err == 0 && data != null)).sendToTarget();
				return 0;
			}
			// Contacts are sent as URL-encoded JSON array text, and a null message or nickname
			// becomes an empty string.
			String body = "action=usnd&user=" + user_id + "&device=" + deviceId + "&type=" + data.type + "&path="
					+ Uri.encode(path) + "&contacts=" + Uri.encode(data.jsonArray.toString()) + "&message="
					+ Uri.encode(data.dataName == null ? "" : data.dataName) + "&nickname="
					+ Uri.encode(data.screenName == null ? "" : data.screenName);
			// The URL and the body are handed to DeleteDataTask as its two arguments.
			new DeleteDataTask(MxFileTransfer.this).execute(new String[] { transferUrl + "user", body });
			return 0;
		}
	}
}
