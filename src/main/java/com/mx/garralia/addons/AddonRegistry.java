/*
 * Singleton registry of installed add-ons and their extension points. init stores the context and
 * ComponentFactory and scans; reload rescans with them, so init must come first. A scan asks the
 * package manager for activities, receivers and services that answer the plugin action in each of
 * four categories. Each match becomes an entry through the factory, and entries are grouped under
 * one Addon per package. The scan then reads web add-ons from manifest.json files under
 * /sdcard/webapp. Callers read the live lists, filter entries by point name and enabled state, or
 * look up add-ons by id.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mx.garralia.AppConfig;
import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责搜集并注册插件系统
 * 
 */
public final class AddonRegistry
{
	private static AddonRegistry instance = null;
	/**
	 * Every extension point from the last scan, Android and web alike; cleared on each scan.
	 */
	private ArrayList<AddonExPoint> componentEntries = new ArrayList<AddonExPoint>();
	/**
	 * Add-ons from the last scan; the getOrCreate methods reuse an existing Addon with the same
	 * id.
	 */
	private ArrayList<Addon> addons = new ArrayList<Addon>();

	private Context context = null;
	private ComponentFactory componentFactory = null;

	private AddonRegistry()
	{

	}
	
	public final void init(Context context, ComponentFactory componentFactory)
	{
		this.context = context;
		this.componentFactory = componentFactory;
		// Clearing before the scan keeps a repeated init from doubling entries.
		addons.clear();
		componentEntries.clear();
		scanAddons();
	}
	
	public final void reload () {
		// New Addon objects are built on each scan, so Addon references taken before a reload are
		// no longer in this list.
		addons.clear();
		componentEntries.clear();
		scanAddons();
	}

	public static AddonRegistry getInstance()
	{
		if (instance == null)
			instance = new AddonRegistry();
		return instance;
	}

	private void scanAddons()
	{
		// Scan order sets the order of componentEntries and so the order of menu items built from
		// them.
		scanCategory("com.mx.intent.category.C_MENU_LINK");
		scanCategory("com.mx.intent.category.C_MENU_TAB");
		scanCategory("com.mx.intent.category.M_MENU");
		// 取得主view
		scanCategory("com.mx.intent.category.MAIN");
		// 扫描免安装的WEB组件
		findManifest(new File("/sdcard/webapp"), "manifest.json");
		// DEBUG
		logEntries();
	}

	private void addEntry(AddonExPoint entry)
	{
		componentEntries.add(entry);
	}

	/*
	 * 确保每一个addon只被创建一次
	 */
	private AndroidAddon getOrCreateAndroidAddon(ApplicationInfo appInfo)
	{
		// Reuses an existing AndroidAddon when findAddon matches the package name, so several
		// components of one package share one Addon; a WebAddon with that id is not reused.
		Addon addon = findAddon(appInfo.packageName);
		AndroidAddon a;
		if (addon!= null && addon instanceof AndroidAddon) {
			a = (AndroidAddon)addon;
		} else {
			a = new AndroidAddon(context);
			a.appInfo = appInfo;
			addons.add(a);
		}
		return a;
	}

	private void queryComponents(String category, int cmpnType)
	{
		// The short category key becomes each descriptor's name.
		String shortName = AndroidAddon.toCategoryKey(category);
		List<ResolveInfo> resolves = null;

		// 
		// 搜索这个组件的类型
		// 
		// 0: activity
		if (cmpnType == 0)
		{
			Intent searchIntent = new Intent("com.mx.intent.action.PLUGIN");
			searchIntent.addCategory(category);
			PackageManager pm = context.getPackageManager();
			resolves = pm.queryIntentActivities(searchIntent,
					PackageManager.GET_META_DATA);
		}
		// 1: receiver
		else if (cmpnType == 1)
		{
			Intent searchIntent = new Intent("com.mx.intent.action.PLUGIN");
			searchIntent.addCategory(category);
			PackageManager pm = context.getPackageManager();
			resolves = pm.queryBroadcastReceivers(searchIntent,
					PackageManager.GET_META_DATA);
		}
		// 2: service
		else if (cmpnType == 2)
		{
			Intent searchIntent = new Intent("com.mx.intent.action.PLUGIN");
			searchIntent.addCategory(category);
			PackageManager pm = context.getPackageManager();
			resolves = pm.queryIntentServices(searchIntent,
					PackageManager.GET_META_DATA);
		}
		else
		{
			throw new IllegalArgumentException("invalid componment type:"+cmpnType);
		}

		// Each match becomes one entry; the factory chooses the entry class from the descriptor.
		for (int i=0; i < resolves.size(); i++) {
			ResolveInfo resolveinfo = resolves.get(i);
			ComponentDescriptor descriptor = new ComponentDescriptor();
			// 0: android 插件
			descriptor.componentType = 0;
			descriptor.entryType = cmpnType;
			descriptor.resolveInfo = resolveinfo;
			descriptor.name = shortName;
			AddonExPoint entry=null;
			entry = componentFactory.createEntry(descriptor);
			
			// Activities and receivers resolve with activityInfo, services with serviceInfo.
			entry.addon = getOrCreateAndroidAddon(resolveinfo.activityInfo != null
					? resolveinfo.activityInfo.applicationInfo
					: resolveinfo.serviceInfo.applicationInfo);
			addEntry(entry);
		}
	}

	private void scanCategory(String category)
	{
		// Types 0, 1 and 2 are activity, receiver and service, as queryComponents checks.
		queryComponents(category, 0);
		queryComponents(category, 1);
		queryComponents(category, 2);
	}

	private void findManifest(File root, String fname)
	{
		// listFiles gives null for a missing or unreadable directory, so a missing /sdcard/webapp
		// adds nothing.
		File[] list = root.listFiles();
		if (list==null)
			return;
		for (int i = 0; i < list.length; i++)
		{
			File f = list[i];
			// In each directory the first manifest found ends that directory's scan;
			// subdirectories listed before it are still searched.
			if (f.isFile() && f.getName().equals(fname))
			{
				System.out.println("search ok, "+f.getAbsolutePath());
				loadWebAddon(f);
				return;
			}
			else if (f.isDirectory())
			{
				findManifest(f, fname);
			}
		}
	}


	private WebAddon getOrCreateWebAddon(String addon_id)
	{
		Addon addon = findAddon(addon_id);
		WebAddon a;
		if (addon!= null && addon instanceof WebAddon)
		{
			a = (WebAddon)addon;
		}
		else
		{
			a = new WebAddon(context);
			a.addonId = addon_id;
			addons.add(a);
		}
		return a;
	}
	
	private void loadWebAddon(File f)
	{
		try
		{
			// The language value selects the localized title key, with en as fallback.
			String lang = AppConfig.getInstance().getLanguage2();
			String dirPath = f.getParentFile().getPath();
			JSONObject json = new JSONObject(FileUtil.readFile(f));
			String addontitle = json.getJSONObject("app_name").optString(lang, null);
			// 去掉 "/sdcard/webapp/" 前缀
			String addon_id = dirPath.substring(15).replaceAll("/", ".");
			String iconName = json.getString("app_icon");
			if (addontitle == null)
				addontitle = json.getJSONObject("app_name").getString("en");

			WebAddon addon = getOrCreateWebAddon(addon_id);
			addon.iconName = iconName;
			addon.name = addontitle;
			addon.dirPath = f.getParentFile().getPath();
			
			JSONArray array = json.getJSONArray("ex_points");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jentry = array.getJSONObject(i);
				String type = jentry.getString("name");

				// 创建对象
				ComponentDescriptor descriptor = new ComponentDescriptor();
				// 1: web 插件
				descriptor.componentType = 1;
				descriptor.name = type;
				// The cast relies on the factory returning a WebExPoint for componentType 1.
				WebExPoint webentry = (WebExPoint) componentFactory.createEntry(descriptor);
				webentry.addon = addon;
			
				webentry.pointName= type;
				String title = jentry.getJSONObject("title").optString(lang, null);
				if (title == null)
					title = jentry.getJSONObject("title").getString("en");
				String mainFile = jentry.getString("main");

				String iconUrl = jentry.getString("icon");
				webentry.iconFileName = iconUrl;
				webentry.displayName = title;
				webentry.mainFile = mainFile;
				// 添加注册
				addEntry(webentry);
				
			}
		}
		catch (JSONException e1)
		{
			// A missing required key stops this add-on partway, and the WebAddon and any entries
			// added before the failure stay registered.
			e1.printStackTrace();
		}
	}

	public final ArrayList<Addon> getAddons()
	{
		// Returns the live list, not a copy; the next reload clears it.
		return addons;
	}

	/**
	 * Linear search by getId; returns null when no add-on matches.
	 */
	public final Addon findAddon(String addonid){
		for (int i=0; i< addons.size(); i++) {
			Addon addon = addons.get(i);
			if (addon.getId().equals(addonid))
				return addon;
		}
		return null;
	}
	
	public final ArrayList<AddonExPoint> getComponentEntries()
	{
		return componentEntries;
	}

	public final ArrayList<AddonExPoint> getEntriesByType(String type)
	{
		// Builds a new list on each call and skips entries of disabled add-ons.
		ArrayList<AddonExPoint> result = new ArrayList<AddonExPoint>();
		
		for(int i=0; i< componentEntries.size(); i++) {
			AddonExPoint	entry = componentEntries.get(i);
			if (entry.pointName.equals(type) && entry.addon.isEnabled()) {
				result.add(entry);
			}
		}
		return result;
	}
	
	public final ArrayList<AddonExPoint> getEntriesByTypeAndAddon(String addonid, String type)
	{
		ArrayList<AddonExPoint> result = new ArrayList<AddonExPoint>();
		
		for(int i=0; i< componentEntries.size(); i++) {
			AddonExPoint	entry = componentEntries.get(i);
			// Same filter as getEntriesByType, further limited to one add-on id.
			if (entry.pointName.equals(type) && entry.addon.isEnabled() && entry.addon.getId().equals(addonid)) {
				result.add(entry);
			}
		}
		return result;
	}
	
	private void logEntries()
	{
		for (int i = 0; i < addons.size(); i++)
		{
			Addon a = addons.get(i);
			// The toString results are discarded, so this only calls each object's toString.
			a.toString();
		}
		
		for (int i = 0; i < componentEntries.size(); i++)
		{
			AddonExPoint e = componentEntries.get(i);
			e.toString();
		}
	}
}
