/*
 * Base class for an addon entry point. It holds the point name and the owning addon, which code in
 * this package fills in directly, and it leaves the action, the icon and the display name to
 * subclasses.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

//插件的入口点的相同的部分
public abstract class AddonExPoint {
	String pointName = null;
	Addon addon = null;         //这个入口点归属的插件
	
	final public String getPointName() {
		return pointName;
	}
	
	final public Addon getAddon() {
        return addon;
    }
	
	@Override
	public String toString() {
		// Builds one line such as "exPoint:c_menu_tab impl class:" followed by the runtime class
		// name and a newline.
		StringBuilder builder = new StringBuilder();
		builder
			.append("exPoint:").append(pointName).append(" impl class:")
			.append(getClass().getName()).append("\n");
		return builder.toString();
	}
	
	/**
	 * 每个扩展入口点, 需要有行为， 不同的行为交给子类处理。
	 * @param context
	 * @param params
	 */
	public abstract void execute(Context context, HashMap params);

	public abstract Drawable getIcon();
	public abstract String getDisplayName();
}
