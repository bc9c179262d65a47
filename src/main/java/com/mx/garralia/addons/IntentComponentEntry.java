/*
 * Extension point backed by an Android component. It loads its icon and label from the owning
 * AndroidAddon's resources, using keys built from the point name and class name. It runs by
 * sending a plugin intent aimed at its package and class, and componentType picks startActivity,
 * sendBroadcast or startService.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 封装了插件可被调用的入口,下面包含不同类型的插件点
 * 
 */
public class IntentComponentEntry extends AddonExPoint
{
	// 0: activity, 1: receiver, 2: service
	int		componentType = 0;
	/**
	 * Fully qualified class name; its last segment forms the resource keys.
	 */
	String	className = null;

	/**
	 * 获得插件点的图标信息
	 */
	@Override
	public final Drawable getIcon()
	{
		// The substring keeps the dot: class a.b.Foo with point menu gives ex_menu_.Foo_icon,
		// falling back to ex_menu_icon.
		String classKey = className.substring(className.lastIndexOf('.'));
		String iconKey = "ex_" + pointName + "_" + classKey + "_icon";
		String defaultIcon = "ex_" + pointName + "_icon";
		Drawable icon = loadDrawable(iconKey);
		if (icon == null)
		{
			icon = loadDrawable(defaultIcon);
		}
		return icon;
	}

	@Override
	public final String getDisplayName()
	{
		// Class a.b.Foo with point menu gives ex_menu_foo_text, then falls back to ex_menu_text.
		String nameKey = "ex_" + pointName + "_"
				+ className.substring(className.lastIndexOf('.') + 1).toLowerCase()
				+ "_text";
		String defaultKey = "ex_" + pointName + "_text";
		CharSequence text = null;
		
		text = loadText(nameKey);
		if (text == null)
		{
			text = loadText(defaultKey);
		}
		
		// Returns noname when neither key yields text.
		return TextUtils.isEmpty(text) ? "noname" : text.toString();
	}

	private Drawable loadDrawable(String key)
	{
		AndroidAddon a = (AndroidAddon) this.addon;
		return a.getResourceDrawable(key);
	}

	private CharSequence loadText(String key)
	{
		AndroidAddon a = (AndroidAddon)addon;
		return a.getResourceString(key);
	}

	@Override
	public void execute(Context context, HashMap info){
		Intent intent = new Intent();
		// Only non-empty url and title values are copied as extras; a null info sends none.
		if (info!=null) {
			String url = (String) info.get("url");
			String title = (String) info.get("title");
			if (!TextUtils.isEmpty(url))
				intent.putExtra("url", url);
			if (!TextUtils.isEmpty(title))
				intent.putExtra("title", title);
		}
		intent.setAction("com.mx.intent.action.PLUGIN");
		String category = AndroidAddon.toCategoryIntent(pointName);
		if (componentType==0){
			intent.addCategory(category);
			// addon.getId() is used as the target package name.
			intent.setClassName(addon.getId(), className);
			context.startActivity(intent);
		} else if (componentType==1){
			intent.addCategory(category);
			// Lets the broadcast reach packages that are in the stopped state.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setClassName(addon.getId(), className);
			context.sendBroadcast(intent);
		} else if (componentType==2){
			intent.addCategory(category);
			intent.setClassName(addon.getId(), className);
			context.startService(intent);
		} else {
			throw new IllegalStateException("extenson type is not we expected,can't send intent to me");
		}
	}
	
}
