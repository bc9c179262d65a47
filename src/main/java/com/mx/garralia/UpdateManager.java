package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.tasks.ResourceDownloadTask;
import com.mx.garralia.tasks.XmlResourceRequest;
import com.mx.garralia.utils.HttpUtils;
import com.mx.braretro.BroadcastDispatcher;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.utils.FileUtils;
import com.mx.utils.Log;
import com.mx.utils.StringUtils;

import java.net.MalformedURLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class UpdateManager implements BroadcastDispatcher.BroadcastListener {
	public static final String TAG_NOTIFICATION = "notification";
	public static final String TAG_CONFIG = "configuration";
	public static final String TAG_VERSION = "version";
	public static final String TAG_RESOURCE = "resource";
	public static final String CONFIG_OPTION_OVERRIDE = "override";
	public static final String CONFIG_OPTION_WRITE_IF_NO_SET = "write-if-no-set";
	public static final String CONFIG_OPTION_WRITE_ON_FIRSTTIME = "write-on-first";
	private static final String LOGTAG = "UpdateManager";
	private static final String RES_PREFFIX = "res.";
	
	public static final String UPDATED_BANNERS = "banners";
	public static final String UPDATED_TOPSITE = "topsites";
	public static final String UPDATED_RSS_HELP = "rsshelp";
	public static final String UPDATED_RSS = "rss";
	public static final String UPDATED_SKIN = "skin";
	public static final String UPDATED_PLUGINS = "addons";
	public static final String UPDATED_APP_LIST = "applist";
	public static final String UPDATED_QUICKDIAL = "quickdial";
	public static final String UPDATED_NAVIGATION = "navigation";
	
	
	private Context mContext;
	private boolean mCheckInBackground = true;
	private static UpdateManager updateManager = null;
	ServerConfigHandler mConfigHander = null;
	
	private UpdateManager() {
		
	}
	
	public void init(Context context) {
		mContext = context;
		BroadcastDispatcher.getInstance().registerBroadcastListener("com.mx.garralia.RES_DOWNLOAD", this);
	}
	
	public static UpdateManager getInstance() {
		if (updateManager == null)
			updateManager = new UpdateManager();
		return updateManager;
	}
	
	public boolean resourceHasUpdate(String resourceKey, int ver) {
		int oldVer = BrowserSettings.getInstance().getPreferenceValues(RES_PREFFIX + resourceKey + ".ver", 0);
		if (ver > oldVer)
			return true;
		else
			return false;
	}
	
	private void updateResourceVersion(String resourceKey, int ver) {
		BrowserSettings.getInstance().setPreferenceValues(RES_PREFFIX + resourceKey + ".ver", ver);
	}
	
	public void checkServerConf(String configUrl, boolean checkInbackground) {
		mCheckInBackground = checkInbackground;
		ServerConfigHandler configHander = new ServerConfigHandler();
		try {
			XmlResourceRequest request = new XmlResourceRequest(mContext, configUrl, configHander);
			MxTaskManager.getInstance().executeTask(request);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public String getResourceFileName(String resourceKey) {		
		return BrowserSettings.getInstance().getPreferenceValues(RES_PREFFIX + resourceKey, null);
	}
	
	private String registerResource(String resourceKey, String url) {
		String suffix = StringUtils.extractSuffix(url);
		String fullName = MxBrowserProperties.FILES_DIR + "/" + resourceKey + suffix;
		
		BrowserSettings.getInstance().setPreferenceValues(RES_PREFFIX + resourceKey, fullName);
		BrowserSettings.getInstance().setPreferenceValues(RES_PREFFIX + resourceKey + ".url", url);
		return fullName;
	}
	
	public void fecthResource(String resourceKey) {
		String url = BrowserSettings.getInstance().getPreferenceValues(RES_PREFFIX + resourceKey + ".url", null);
		String fullName = BrowserSettings.getInstance().getPreferenceValues(RES_PREFFIX + resourceKey, null);
		if (!TextUtils.isEmpty(url))
			asyncDownloadResource(resourceKey, url, fullName);
		else
			Log.w(LOGTAG, "[" + resourceKey + "] not found resource url");
	}
	
	private void asyncDownloadResource(String resourceKey, String url, String saveAs) {
		Intent pendingIntent = new Intent("com.mx.garralia.RES_DOWNLOAD");
		pendingIntent.putExtra("resource", resourceKey);
		ResourceDownloadTask downloadTask = new ResourceDownloadTask(pendingIntent, url, saveAs);
		downloadTask.startDownload();
	}
	
	private void downloadResource(String resourceKey, String url, String saveAs) {
		Intent pendingIntent = new Intent("com.mx.garralia.RES_DOWNLOAD");
		pendingIntent.putExtra("resource", resourceKey);
		HttpUtils.downloadFile(url, saveAs);
		Log.i(LOGTAG, "download resource:" + resourceKey + " success");
		BroadcastDispatcher.getInstance().sendBroadcast(pendingIntent);
	}
	
	class ServerConfigHandler extends XmlHandlerBase {
		
		@Override
		public void doParse(XmlPullParser xmlpull, int eventCode) {	
			if (eventCode == XmlPullParser.START_TAG) {
				String tag = xmlpull.getName();
				if (tag.equals(TAG_RESOURCE))
					handleResource(xmlpull);
				else if (tag.equals(TAG_CONFIG))
					handleConfig(xmlpull);
				else if (tag.equals(TAG_VERSION))
					handVersionUpdate(xmlpull);
				else if (tag.equals(TAG_NOTIFICATION))
					handNotification(xmlpull);
			}
		}
		
		private void handVersionUpdate(XmlPullParser xmlpull) {
			Document doc = buildDocument(xmlpull);
			Element root = doc.getDocumentElement();
			NodeList nl = root.getChildNodes();
			String changeLogUrl = null;
			String updateurl = null;
			String version = null;
			String autoupdate = null;
			
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				Log.e(LOGTAG, "node=" + node.getNodeType());
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element item = (Element)node;
					String name = item.getAttribute("name");
					if (name.equals("message")) 
						changeLogUrl = item.getAttribute("url");
					if (name.equals("browser")) {
						updateurl = item.getAttribute("url");
						version = item.getAttribute("version");
						autoupdate = item.getAttribute("autoupdate");
					}
				}
			}
			
			final int ver = Integer.parseInt(version);
			BrowserSettings.getInstance().setPreferenceValues("new_version", ver);
			BrowserSettings.getInstance().setPreferenceValues("new_version_url", updateurl);	
			
			String changeLog = HttpUtils.getBodyString(changeLogUrl);
			BrowserSettings.getInstance().setPreferenceValues("new_version_changelog", changeLog);
			
			Log.e(LOGTAG, "version=" + version + ",localVersion=" + MxBrowserProperties.REVISION +
					",update=" + BrowserSettings.getInstance().getPreferenceValues("browser_update_check", BrowserSettings.getInstance().browserUpdateCheck));
			final Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");	
			intent.putExtra("new_version_url", updateurl);

			if (ver > MxBrowserProperties.VERSION_CODE) {
				intent.putExtra("has_new_version", true);
				if (mCheckInBackground 
						&& BrowserSettings.getInstance().getPreferenceValues("browser_update_check", BrowserSettings.getInstance().browserUpdateCheck)
						&& (autoupdate == null || !autoupdate.equals("false"))) {
					intent.putExtra("changelog", changeLog);
					Log.i(LOGTAG, "send action after five second");
					Handler handler = new Handler(mContext.getMainLooper()) {
						public void handleMessage(android.os.Message msg) {
							if (msg.what == 100) {
								BroadcastDispatcher.getInstance().sendBroadcast(intent);
							}
						}
					};
					handler.sendMessageDelayed(handler.obtainMessage(100), 5000);
				} else if (!mCheckInBackground)
					BroadcastDispatcher.getInstance().sendBroadcast(intent);
			} else if (!mCheckInBackground) {
				intent.putExtra("has_new_version", false);
				BroadcastDispatcher.getInstance().sendBroadcast(intent);
			}
		}
		
		private void handNotification(XmlPullParser xmlpull) {
			Document doc = buildDocument(xmlpull);
			Element element = doc.getDocumentElement();
			NodeList nl = element.getChildNodes();
			for (int i = 0; i < nl.getLength(); i ++) {
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element)node;
					String newVersion = e.getAttribute("version");
					String url = e.getAttribute("url");
					int ver = Integer.parseInt(newVersion);
					
					if (resourceHasUpdate("notification", ver) && !TextUtils.isEmpty(url)) {
						String notification = HttpUtils.getBodyString(url);
						Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");
						intent.putExtra("notification", notification);
						BroadcastDispatcher.getInstance().setAlarmNotify(intent, 5000);
					} 
					updateResourceVersion("notification", ver);
				}
			}
		}
		
		private void handleConfig(XmlPullParser xmlpull) {
			boolean isFirstUse = BrowserSettings.getInstance().getPreferenceValues("is_first_use", true);	
			
			Document doc = XmlHandlerBase.buildDocument(xmlpull);
			Element root = doc.getDocumentElement();
			NodeList nl = root.getChildNodes();
			for (int i=0; i<nl.getLength(); i++) {
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element)node;
					String key = e.getAttribute("key");
					String value = e.getAttribute("value");
					String option = e.getAttribute("option");
					
					if (option.trim().equalsIgnoreCase(CONFIG_OPTION_WRITE_IF_NO_SET)) {
						String defaultValue = "NOVALUE";
						String tmpvalue = BrowserSettings.getInstance().getPreferenceValues(key, defaultValue);
						if (tmpvalue.trim().equalsIgnoreCase(defaultValue))
							BrowserSettings.getInstance().setPreferenceValues(key, value);
					} else if (option.trim().equalsIgnoreCase(CONFIG_OPTION_WRITE_ON_FIRSTTIME)) {
						if (isFirstUse)
							BrowserSettings.getInstance().setPreferenceValues(key, value);
					} else {
						BrowserSettings.getInstance().setPreferenceValues(key, value);
					}					
				}
			}
			
			if (isFirstUse)
				BrowserSettings.getInstance().setPreferenceValues("is_first_use", false);
		}
		
		private void handleResource(XmlPullParser xmlpull) {
			Document doc = XmlHandlerBase.buildDocument(xmlpull);
			Element root = doc.getDocumentElement();
			NodeList nl = root.getChildNodes();
			for (int i=0; i<nl.getLength(); i++) {
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element)node;
					String resourceKey = e.getAttribute("name");
					String version = e.getAttribute("version");
					String url = e.getAttribute("url");
					int ver = Integer.parseInt(version);
					
					String saveAs = registerResource(resourceKey, url);
					if (resourceHasUpdate(resourceKey, ver) || !FileUtils.fileExists(saveAs)) {
						downloadResource(resourceKey, url, saveAs);
						updateResourceVersion(resourceKey, ver);
					}
				}
			}
			
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("com.mx.garralia.RES_DOWNLOAD")) {
		}
	}
	
	
}
