/*
 * Singleton that downloads the server configuration, records resource versions and file paths in
 * BrowserPreferences, and reacts to RES_DOWNLOAD broadcasts. register must run first, because
 * downloadResource hands the stored context to StreamLoadTask and onReceiveAction imports with it.
 * downloadResource schedules a StreamLoadTask that feeds a ServerConfigHandler. That handler
 * checks the version helpers here and broadcasts RES_DOWNLOAD after saving a file, which brings
 * control back to onReceiveAction. Preference keys are "res.<key>" for the path,
 * "res.<key><lang>.ver" for the version and "res.<key>.lang" for the last language.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;

import com.mx.garralia.background.StreamLoadTask;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.TaskScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

/**
 * Downloads resources listed in the server configuration and keeps track of their versions
 */
public final class ResourceManager implements ActionReceiver {
	private static ResourceManager instance = null;
	Context context;
	/**
	 * ServerConfigHandler reads this flag; each downloadResource call overwrites it, so the most
	 * recent call decides.
	 */
	boolean interactive = true;

	ServerConfigHandler configHandler = null;
	private ResourceManager() {
	}
	public final void register(Context context){
		this.context = context;
		BroadcastManager.getInstance().register("com.mx.garralia.RES_DOWNLOAD",this);
	}
	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}
	/**
	 * Example: key "skin", language "en", saved "res.skinen.ver" = 3 and server version 4 returns
	 * true; 3 returns false. With nothing saved under either key the old version is 0, so any
	 * positive version counts as an update.
	 */
	public static boolean isUpdateAvailable(String resourceKey, int version, String languageCode) {
		int oldVersion = getSavedVersion(resourceKey, languageCode);
		// Fall back to the version saved without a language
		if (oldVersion < 0){
			oldVersion = BrowserPreferences.getInstance().getInt("res." + resourceKey + ".ver",0);
		}
		String t = "ver: "+version+"  oldver: "+oldVersion;
		return version > oldVersion;
	}
	/**
	 * Writes only the language-specific version key; the language-free key is read as a fallback
	 * but is not written here.
	 */
	static void saveVersion(String resourceKey, int version, String languageCode) {
			BrowserPreferences.getInstance().putInt("res." + resourceKey + languageCode + ".ver", version);
			BrowserPreferences.getInstance().putString("res." + resourceKey + ".lang", languageCode);
	}
	/**
	 * Reads "res.<key><lang>.ver"; a negative result, which includes the -1 for missing, falls
	 * back to "res.<key>.ver" with default 0.
	 */
	public static int getSavedVersion(String key, String languageCode) {
		int ret = BrowserPreferences.getInstance().getInt("res." + key + languageCode + ".ver", -1);
		if (ret < 0) {
			ret = BrowserPreferences.getInstance().getInt("res." + key + ".ver", 0);
		}
		return ret;
	}
	/**
	 * Returns "" when no language has been recorded for the key.
	 */
	public static String getSavedLanguage(String key) {
		return BrowserPreferences.getInstance().getString("res." + key + ".lang", "");
	}

	/* *
	 * When interactive, a found version update is announced after a delay;
	 * otherwise the result is broadcast at once
	 */
	public final void downloadResource(String strMxUrl, boolean interactive, String languageCode) {
		this.interactive = interactive;

		ServerConfigHandler handler = new ServerConfigHandler(this, languageCode);
		try {
			StreamLoadTask task = new StreamLoadTask(context, strMxUrl, handler);
			TaskScheduler.getInstance().schedule(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until ServerConfigHandler has stored a path for the resource.
	 */
	public static String getResourcePath(String resourceKey) {
		return BrowserPreferences.getInstance().getString("res." + resourceKey, null);
	}

	@Override
	public final void onReceiveAction(Context context, Intent action) {
		if(action.getAction().equals("com.mx.garralia.RES_DOWNLOAD")){
			String rs = action.getStringExtra("resource");
			// The null/empty check comes before trimming, so a whitespace-only name trims to ""
			// and matches neither branch.
			if ((rs != null) && !"".equals(rs)) {
				String t = "onReceiveAction " + rs;
				rs = rs.trim();
				if (rs.equals("newnavigation")) {
					// Uses the path that handleResource stored, and imports only when a regular
					// file exists there.
					File tfile = new File(ResourceManager.getInstance().getResourcePath("newnavigation"));
					if (tfile.isFile() && tfile.exists()) {

						try {
							BrowserUtils.importNavigation(new FileInputStream(tfile), this.context);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				}else if(rs.equals("special_ua_websites"))
				{
					SpecialUaManager.getInstance().loadSpecialUaSites();
				}
			}
		}
	}
}
