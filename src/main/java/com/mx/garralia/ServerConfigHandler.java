/*
 * Receives pull-parser events from a downloaded server configuration and handles four top-level
 * tags: resource, configuration, version and notification. For each one it parses the tag's
 * subtree into a DOM document and walks the element children. Results are written to
 * BrowserPreferences and broadcast through BroadcastManager. The owning ResourceManager supplies
 * the interactive flag and the context. Its version helpers decide whether an entry is newer than
 * the one saved under this handler's language. Files and text are downloaded inline through
 * QueryParser while the elements are walked.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.net.QueryParser;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.xml.XmlTreeParser;
import com.mx.calnovan.StringUtils;
import com.mx.calnovan.FileUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/*
 * Handlers for parsing and storing configuration values downloaded from the server
 */
final class ServerConfigHandler extends XmlTreeParser {
	final ResourceManager owner;
	private String language = null;
	
	public ServerConfigHandler(ResourceManager owner, String langCode) {
		super();
		this.owner = owner;
		// Every version key this handler reads or writes carries the language, so a missing
		// language is rejected at construction.
		if(langCode == null || "".equals(langCode))
		{
			throw new IllegalStateException("language code can't be empty");
		}
		this.language = langCode;
	}

	@Override
	public void onEvent(XmlPullParser parser, int event) {
		// Only start tags are handled; other tag names, which are compared case-sensitively, are
		// ignored.
		if (event == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			String t = "serverConfigHandler tag = " + tag;
			if (tag.equals("resource")) {
				handleResource(parser);
			} else if (tag.equals("configuration")) {
				handleConfiguration(parser);
			} else if(tag.equals("version")){
				handleVersion(parser);
			} else if(tag.equals("notification")){
				handleNotification(parser);
			}
		}
	}
	/**
	 * Reads the "message" child's url and the "browser" child's url, version and autoupdate; if a
	 * child repeats, the last one wins. parseInt throws NumberFormatException when no browser
	 * child supplied an integer version.
	 */
	private void handleVersion(XmlPullParser parser)
	{
		Document doc = parseDocument(parser);
		Element c = doc.getDocumentElement();
		NodeList nl = c.getChildNodes();
		String version  = null;
		String updateUrl = null;
		String message = null;
		String strAutoupdate = null;
		for (int i = 0; i < nl.getLength(); i++) {
			Node msg = nl.item(i);
			String t = "node=" + msg.getNodeType();
			if (msg.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element ele = (Element) msg;
			String name = ele.getAttribute("name");
			if( name.equals("message")){
				message = ele.getAttribute("url");
			}
			if(name.equals("browser"))
			{
				updateUrl = ele.getAttribute("url").trim();
				version = ele.getAttribute("version");
				strAutoupdate = ele.getAttribute("autoupdate");
			}
		}
		int iv = Integer.parseInt(version);
		BrowserPreferences.getInstance().putInt("new_version", iv);
		BrowserPreferences.getInstance().putString("new_version_url", updateUrl);
		// The message URL is replaced by the text fetched from it, which is then stored as the
		// changelog.
		message = QueryParser.fetchText(message);
		BrowserPreferences.getInstance().putString("new_version_changelog", message);
		int localVersion = AppConfig.revision;
		String t = "version=" + version + ",localVersion=" + localVersion + ",update="
				+ BrowserPreferences.getInstance().getBoolean("browser_update_check",
				BrowserPreferences.getInstance().defaultUpdateCheck);
		Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");
		intent.putExtra("new_version_url", updateUrl);
		// Example: server 120 vs versionCode 118, interactive, update check on, autoupdate absent:
		// the intent, with changelog, is broadcast after 5000 ms. Non-interactive: broadcast at
		// once without changelog. Interactive but check off or autoupdate "false": nothing is
		// sent. Not newer: only non-interactive broadcasts has_new_version false.
		if (iv > AppConfig.versionCode) {
			intent.putExtra("has_new_version", true);
			if (owner.interactive && BrowserPreferences.getInstance().getBoolean("browser_update_check",
					BrowserPreferences.getInstance().defaultUpdateCheck) && (strAutoupdate == null || !strAutoupdate.equals("false"))) {
				intent.putExtra("changelog", message);
				// The handler runs on the main looper, so the delayed broadcast happens on the
				// main thread; the return skips the non-interactive branch.
				Handler h = new VersionUpdateHandler(this, owner.context.getMainLooper(), intent);
				Message msg = h.obtainMessage(100);
				h.sendMessageDelayed(msg, 5000);
				return;
			}
			if (!owner.interactive) {
				BroadcastManager.getInstance().broadcast(intent);
			}
		} else {
			if ((!owner.interactive)) {
				intent.putExtra("has_new_version", false);
				BroadcastManager.getInstance().broadcast(intent);
			}

		}	
	}
	/**
	 * Each element carries a version and a URL. A newer version with a non-empty URL has its text
	 * fetched and broadcast.
	 */
	private void handleNotification(XmlPullParser parser)
	{	
		Document doc = parseDocument(parser);
		Element c = doc.getDocumentElement();
		NodeList nl = c.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			Node msg = nl.item(i);

			if (msg.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element ele = (Element) msg;
			String version = ele.getAttribute("version");
			String url = ele.getAttribute("url");
			int fileversion = Integer.parseInt(version);
			boolean ret = this.owner.isUpdateAvailable("notification",fileversion,language);
			if (ret && !TextUtils.isEmpty(url)) {
				String  tmps = QueryParser.fetchText(url);
				Intent it = new Intent("com.mx.garralia.SHOW_NOTIFYCATION");
				it.putExtra("notification", tmps);
				BroadcastManager.getInstance().broadcast(it);
				
			}
			// Saved even when nothing was shown, so a later check with the same version isn't
			// newer. Example: saved 5, entry 6 is shown and 6 is saved; next time 6 is not greater
			// than 6.
			this.owner.saveVersion("notification", fileversion, this.language);
		}
	}
	/**
	 * Options: "write-if-no-set" writes only when the key is missing, detected through the
	 * sentinel "NOVALUE", so a stored "novalue" in any case counts as missing. "write-on-first"
	 * writes only on first use. Any other or absent option overwrites the value.
	 */
	private static void handleConfiguration(XmlPullParser parser) {
			// Read once before the loop and cleared only after it, so every write-on-first entry
			// in this block applies on the first run.
			boolean is_first_use = BrowserPreferences.getInstance().getBoolean("is_first_use", true);
			Document doc = parseDocument(parser);
			Element c = doc.getDocumentElement();
			NodeList nl = c.getChildNodes();
	
			for (int i = 0; i < nl.getLength(); i++) {
				Node msg = nl.item(i);
				if (msg.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
	
				Element ele = (Element) msg;
				String key = ele.getAttribute("key");
				String value = ele.getAttribute("value");
				String opt = ele.getAttribute("option");
				if (opt.trim().equalsIgnoreCase("write-if-no-set")) {
					String s = BrowserPreferences.getInstance().getString(key, "NOVALUE");
					if (s.trim().equalsIgnoreCase("NOVALUE")) {
						BrowserPreferences.getInstance().putString(key, value);
					}
				} else if (opt.trim().equalsIgnoreCase("write-on-first")) {
					if (is_first_use)
						BrowserPreferences.getInstance().putString(key, value);
				} else {
					BrowserPreferences.getInstance().putString(key, value);
				}
			}
			if (is_first_use) {
				BrowserPreferences.getInstance().putBoolean("is_first_use", false);
			}
		}

		/**
		 * The file path is filesDirPath, "/", the name and the suffix extractSuffix takes from the
		 * URL. A download happens when the version is newer or the file is missing. On success the
		 * version is saved and RES_DOWNLOAD is broadcast, which ResourceManager.onReceiveAction
		 * handles. On failure nothing is saved, so the next run tries again.
		 */
		private void handleResource(XmlPullParser parser) {

			Document doc = parseDocument(parser);
			Element c = doc.getDocumentElement();
			NodeList nl = c.getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				Node msg = nl.item(i);

				if (msg.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				Element ele = (Element) msg;
				String rs = ele.getAttribute("name");
				String version = ele.getAttribute("version");
				String url = ele.getAttribute("url");

				String t = "resourceKey: " + rs + "  version: " + version;
				int fileVersion = Integer.parseInt(version);
				
				String ext = StringUtils.extractSuffix(url);
				String filename = AppConfig.filesDirPath + "/" + rs + ext;
				// The path and URL are stored before downloading, so getResourcePath returns the
				// path even if the download fails.
				BrowserPreferences.getInstance().putString("res." + rs, filename);
				BrowserPreferences.getInstance().putString("res."+rs+".url",url);
				boolean ret = this.owner.isUpdateAvailable(rs, fileVersion, language);
				if (ret || !FileUtil.exists2(filename)) {
					boolean suss = true;
					Intent itNotify = new Intent("com.mx.garralia.RES_DOWNLOAD");
					itNotify.putExtra("resource",rs );
					suss = QueryParser.downloadFile(url, filename, null);
					if(suss)
					{
						suss = true;
						t = rs + "  :" + url + "  :" + filename + " " + (suss?"success":"failed" );
						this.owner.saveVersion(rs, fileVersion,language);
						if(suss)
						{
							BroadcastManager.getInstance().broadcast(itNotify);
						}
					}
				}
			}
		}
}
