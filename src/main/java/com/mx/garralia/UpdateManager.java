/*
 * Singleton that pulls an XML configuration from a server and applies it: each `resource`,
 * `configuration`, `version` or `notification` start tag is built into a DOM subtree and handled
 * by one method of the inner handler. Those methods write to the shared `BrowserPreferences`,
 * download resource files, and send `VERSION_UPDATE` intents through `BroadcastManager`. `init`
 * must run before `checkServerConf`, because the request and the delayed main-looper `Handler`
 * both use `mContext`. Each `checkServerConf` call also sets `mCheckInBackground`, which the
 * version handler later reads to choose whether and when to broadcast.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.tasks.ResourceDownloadTask;
import com.mx.garralia.tasks.XmlResourceRequest;
import com.mx.garralia.net.QueryParser;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.calnovan.FileUtil;
import android.util.Log;
import com.mx.calnovan.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateManager implements ActionReceiver {
	/**
	 * Start-tag names that `doParse` routes to a handler; any other tag is ignored.
	 */
	public static final String TAG_NOTIFICATION = "notification";
	public static final String TAG_CONFIG = "configuration";
	public static final String TAG_VERSION = "version";
	public static final String TAG_RESOURCE = "resource";
	/**
	 * Values of the `option` attribute in `handleConfig`; only the two write variants are
	 * compared, so "override", an empty or a missing option all fall to the unconditional write.
	 */
	public static final String CONFIG_OPTION_OVERRIDE = "override";
	public static final String CONFIG_OPTION_WRITE_IF_NO_SET = "write-if-no-set";
	public static final String CONFIG_OPTION_WRITE_ON_FIRSTTIME = "write-on-first";
	private static final String LOGTAG = "UpdateManager";
	/**
	 * Prefix for per-resource preference keys: for key "skin", "res.skin" holds the saved file
	 * path, "res.skin.url" the source URL and "res.skin.ver" the last applied version.
	 */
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
	/**
	 * Defaults to true until `checkServerConf` sets it; read by the inner handler when the version
	 * tag arrives.
	 */
	private boolean mCheckInBackground = true;
	private static UpdateManager updateManager = null;
	ServerConfigHandler mConfigHander = null;
	
	private UpdateManager() {
		
	}
	
	/**
	 * Registers this instance for the "RES_DOWNLOAD" action that both download paths attach to
	 * their intents.
	 */
	public void init(Context context) {
		mContext = context;
		BroadcastManager.getInstance().register("com.mx.garralia.RES_DOWNLOAD", this);
	}
	
	/**
	 * Created lazily on first call; every caller then shares this one instance and its context and
	 * flag.
	 */
	public static UpdateManager getInstance() {
		if (updateManager == null)
			updateManager = new UpdateManager();
		return updateManager;
	}
	
	/**
	 * Returns true only for a strictly higher version; a key never stored reads as 0, so version 1
	 * counts as an update and version 0 does not.
	 */
	public boolean resourceHasUpdate(String resourceKey, int ver) {
		int oldVer = BrowserPreferences.getInstance().getInt(RES_PREFFIX + resourceKey + ".ver", 0);
		if (ver > oldVer)
			return true;
		else
			return false;
	}
	
	private void updateResourceVersion(String resourceKey, int ver) {
		BrowserPreferences.getInstance().putInt(RES_PREFFIX + resourceKey + ".ver", ver);
	}
	
	/**
	 * The flag is stored before the request is queued so the handler sees this call's mode; on a
	 * malformed URL only the stack trace is printed and nothing is parsed or broadcast.
	 */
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
	
	/**
	 * Gives the path recorded by `registerResource`, or null if the key was never seen in a
	 * resource block.
	 */
	public String getResourceFileName(String resourceKey) {		
		return BrowserPreferences.getInstance().getString(RES_PREFFIX + resourceKey, null);
	}
	
	/**
	 * The path is built from `FILES_DIR`, the key, and the suffix `StringUtils.extractSuffix`
	 * takes from the URL. For example, key "skin" with suffix ".zip" maps to FILES_DIR/skin.zip.
	 * The path and the URL are both stored for `fecthResource`.
	 */
	private String registerResource(String resourceKey, String url) {
		String suffix = StringUtils.extractSuffix(url);
		String fullName = MxBrowserProperties.FILES_DIR + "/" + resourceKey + suffix;
		
		BrowserPreferences.getInstance().putString(RES_PREFFIX + resourceKey, fullName);
		BrowserPreferences.getInstance().putString(RES_PREFFIX + resourceKey + ".url", url);
		return fullName;
	}
	
	/**
	 * Re-downloads using only what `registerResource` stored, so a key must first appear in a
	 * server resource block; without a stored URL it just logs a warning.
	 */
	public void fecthResource(String resourceKey) {
		String url = BrowserPreferences.getInstance().getString(RES_PREFFIX + resourceKey + ".url", null);
		String fullName = BrowserPreferences.getInstance().getString(RES_PREFFIX + resourceKey, null);
		if (!TextUtils.isEmpty(url))
			asyncDownloadResource(resourceKey, url, fullName);
		else
			Log.w(LOGTAG, "[" + resourceKey + "] not found resource url");
	}
	
	/**
	 * Hands the download to `ResourceDownloadTask` together with a "RES_DOWNLOAD" intent carrying
	 * the resource key.
	 */
	private void asyncDownloadResource(String resourceKey, String url, String saveAs) {
		Intent pendingIntent = new Intent("com.mx.garralia.RES_DOWNLOAD");
		pendingIntent.putExtra("resource", resourceKey);
		ResourceDownloadTask downloadTask = new ResourceDownloadTask(pendingIntent, url, saveAs);
		downloadTask.startDownload();
	}
	
	/**
	 * Calls `QueryParser.downloadFile` directly on the parsing path, then broadcasts
	 * "RES_DOWNLOAD" with the key so receivers learn which resource changed.
	 */
	private void downloadResource(String resourceKey, String url, String saveAs) {
		Intent pendingIntent = new Intent("com.mx.garralia.RES_DOWNLOAD");
		pendingIntent.putExtra("resource", resourceKey);
		QueryParser.downloadFile(url, saveAs, null);
		Log.i(LOGTAG, "download resource:" + resourceKey + " success");
		BroadcastManager.getInstance().broadcast(pendingIntent);
	}
	
	class ServerConfigHandler extends XmlHandlerBase {
		
		/**
		 * Called once per pull event; only START_TAG events are examined.
		 */
		@Override
		public void doParse(XmlPullParser xmlpull, int eventCode) throws XmlPullParserException, IOException {	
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
		
		/**
		 * Reads the child whose name is "message" for the changelog URL and the child named
		 * "browser" for the update URL, version and autoupdate. Missing attributes come back from
		 * DOM `getAttribute` as "", so an absent autoupdate still allows the delayed broadcast.
		 */
		private void handVersionUpdate(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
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
			
			// `Integer.parseInt` throws `NumberFormatException` when no "browser" child supplied a
			// numeric version, so nothing below runs in that case.
			final int ver = Integer.parseInt(version);
			BrowserPreferences.getInstance().putInt("new_version", ver);
			BrowserPreferences.getInstance().putString("new_version_url", updateurl);	
			
			// The changelog is fetched and stored whether or not the server version is newer.
			String changeLog = QueryParser.fetchText(changeLogUrl);
			BrowserPreferences.getInstance().putString("new_version_changelog", changeLog);
			
			Log.e(LOGTAG, "version=" + version + ",localVersion=" + MxBrowserProperties.REVISION +
					",update=" + BrowserPreferences.getInstance().getBoolean("browser_update_check", BrowserPreferences.getInstance().defaultUpdateCheck));
			final Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");	
			intent.putExtra("new_version_url", updateurl);

			// Newer version: in background mode the broadcast is delayed and carries the
			// changelog, but only with the update-check preference on and autoupdate not "false";
			// in foreground mode it is sent at once. Not newer: only foreground mode broadcasts,
			// with `has_new_version` false.
			if (ver > MxBrowserProperties.VERSION_CODE) {
				intent.putExtra("has_new_version", true);
				if (mCheckInBackground 
						&& BrowserPreferences.getInstance().getBoolean("browser_update_check", BrowserPreferences.getInstance().defaultUpdateCheck)
						&& (autoupdate == null || !autoupdate.equals("false"))) {
					intent.putExtra("changelog", changeLog);
					Log.i(LOGTAG, "send action after five second");
					// Bound to the main looper, so the broadcast runs on the UI thread; only
					// message code 100 triggers it.
					Handler handler = new Handler(mContext.getMainLooper()) {
						public void handleMessage(android.os.Message msg) {
							if (msg.what == 100) {
								BroadcastManager.getInstance().broadcast(intent);
							}
						}
					};
					handler.sendMessageDelayed(handler.obtainMessage(100), 5000);
				} else if (!mCheckInBackground)
					BroadcastManager.getInstance().broadcast(intent);
			} else if (!mCheckInBackground) {
				intent.putExtra("has_new_version", false);
				BroadcastManager.getInstance().broadcast(intent);
			}
		}
		
		/**
		 * Each child's version is compared with "res.notification.ver", and the text is fetched
		 * and scheduled as an alarm when it is newer and has a URL. The stored version is
		 * overwritten for every child, so with stored 3 and children 4 then 2, the first one
		 * fires, the stored value becomes 4, and then it ends at 2.
		 */
		private void handNotification(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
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
						String notification = QueryParser.fetchText(url);
						Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");
						intent.putExtra("notification", notification);
						BroadcastManager.getInstance().scheduleAlarm(intent);
					} 
					updateResourceVersion("notification", ver);
				}
			}
		}
		
		private void handleConfig(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
			// Read once before the loop so every write-on-first entry in this block sees the same
			// value; the flag is cleared only after the loop.
			boolean isFirstUse = BrowserPreferences.getInstance().getBoolean("is_first_use", true);	
			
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
					
					// "NOVALUE" acts as the sentinel for an unset key; the comparison is trimmed
					// and ignores case, so a stored "novalue" is also treated as unset.
					if (option.trim().equalsIgnoreCase(CONFIG_OPTION_WRITE_IF_NO_SET)) {
						String defaultValue = "NOVALUE";
						String tmpvalue = BrowserPreferences.getInstance().getString(key, defaultValue);
						if (tmpvalue.trim().equalsIgnoreCase(defaultValue))
							BrowserPreferences.getInstance().putString(key, value);
					} else if (option.trim().equalsIgnoreCase(CONFIG_OPTION_WRITE_ON_FIRSTTIME)) {
						if (isFirstUse)
							BrowserPreferences.getInstance().putString(key, value);
					} else {
						BrowserPreferences.getInstance().putString(key, value);
					}					
				}
			}
			
			if (isFirstUse)
				BrowserPreferences.getInstance().putBoolean("is_first_use", false);
		}
		
		/**
		 * Every listed resource is registered, so its path and URL are refreshed even when nothing
		 * downloads. A download happens when the version is higher or the file is absent, and the
		 * version is stored only after `downloadResource` returns.
		 */
		private void handleResource(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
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
					if (resourceHasUpdate(resourceKey, ver) || !FileUtil.exists2(saveAs)) {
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
