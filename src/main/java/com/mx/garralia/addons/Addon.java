/*
 * Base type for addons. Subclasses supply the id, version, label, icon and uninstall behaviour.
 * This class holds the context and an enabled flag that starts true.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 定义统一的插件接口，包括但不限于adroid插件
 *
 */
public abstract  class Addon 
{
	/**
	 * 首先需要一个上下文
	 */
	Context context;
	private boolean enabled;
	public Addon(Context context)
	{   
		this.context = null;
		this.enabled = true;
		this.context = context;
	}
	public abstract String getId();
	public abstract int getVersionCode();
	public abstract String getLabel();
	public abstract String getVersionName();
	public abstract Drawable getIcon();
	public abstract void uninstall();
	public final boolean isEnabled()
	{
		return enabled;
	}
	public final void setEnabled(boolean flag)
	{
		enabled = flag;
	}
	public final Context getContext()
	{
		return context;
	}
	public String toString()
	{
		// Calls getId, so it fails in the same way getId does when a subclass's id data is not set
		// yet; the text looks like "addonId:x  status:true".
		return (new StringBuilder("addonId:")).append(getId()).append("  status:").append(enabled).append("\n").toString();
	}
}
