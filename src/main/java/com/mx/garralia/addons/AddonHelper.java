/*
 * Static helpers for the add-on system. They check for the com.android.vending market package,
 * open a product page through it, and work over AddonRegistry's extension points: filling a popup
 * menu with the entries of one type, running an entry picked by hash code, and finding an add-on's
 * main view entry. populateIcons stores each entry's hashCode as the menu item id, and launchEntry
 * matches that id. The two must therefore see the same registry entries.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.mx.braretro.MenuPopup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 插件相关的辅助方法
 *
 */
public final class AddonHelper
{
	/**
	 * 判断市场是否存在
	 */
	public static boolean isMarketInstalled(Context context)
	{
		// Stays false when the package manager throws NameNotFoundException for the package.
		boolean result = false;
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null)
			{
				result = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 通过市场打开详情页
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void openMarketDetail(Context context, String packageName)
	{
		Uri uri = Uri.parse("market://details?id=" + packageName);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * 获取相应的component 图标来展示
	 * @param popup
	 * @param category
	 */
	public static void populateIcons(MenuPopup popup, String category) {
		ArrayList<AddonExPoint> list = AddonRegistry.getInstance().getEntriesByType(category);
		for (int i = 0; i < list.size(); i++) {
			AddonExPoint entry = list.get(i);
			String title = entry.getDisplayName();
			Drawable icon = entry.getIcon();
			// Entries whose display name is null or empty are left out of the popup.
			if (!TextUtils.isEmpty(title))
				popup.addItem(title, icon, entry.hashCode());
		}
	}
	
	
	public static void launchEntry(Context context, int hashcode, HashMap intentdata) {
		ArrayList<AddonExPoint> list = AddonRegistry.getInstance().getComponentEntries();
		for (int i=0; i<list.size(); i++) {
			AddonExPoint  entry = list.get(i);
			// Matches by hashCode, so the id must come from populateIcons over the same entries;
			// only the first match runs.
			if (entry.hashCode()==hashcode) {
				entry.execute(context, intentdata);
				break;
			}
		}
	}
	
	public static AddonExPoint findMainView(String addonId) {
		ArrayList<AddonExPoint> list = AddonRegistry.getInstance().getComponentEntries();
		for (int i = 0; i < list.size(); i++) {
			AddonExPoint entry = list.get(i);
			// Only entries named main_view that belong to the given add-on id count; returns null
			// if none does.
			if (entry.pointName.equals("main_view") && entry.addon.getId().equals(addonId))
				return entry;
		}
		return null;
	}
}
