/*
 * Builds the entry point for a component descriptor. Type 0 gets an IntentComponentEntry subclass,
 * chosen first by package name, then by the presence of a main_view_ex meta-data key, then as the
 * plain default, and fills it from the descriptor. Type 1 gets a bare WebExPoint, and any other
 * type yields null.
 */
package com.mx.garralia.addons;

import android.content.pm.ComponentInfo;
import android.os.Bundle;

//建立插件入口点
public final class AddonExPointFactory implements ComponentFactory {
	@Override
	public final AddonExPoint createEntry(ComponentDescriptor descriptor) {
		if (descriptor.componentType == 0) {
			// a service's resolve info holds serviceInfo, not activityInfo
			ComponentInfo info = descriptor.resolveInfo.activityInfo != null ? descriptor.resolveInfo.activityInfo : descriptor.resolveInfo.serviceInfo;
			String packagename = info.packageName;

			IntentComponentEntry entry = null;
			//轻手势
			if (packagename.equals("com.mx.app.gesture"))
				entry = new GestureComponentEntry();
			//阅后即焚
			else if (packagename.equals("com.mx.app.simplescreenshot")) 
				entry = new ScreenshotAddon();
			//稍后阅读
			else if (packagename.equals("com.mx.app.readlater"))
				entry = new ReadLaterAddon();
			//未接电话
			else if (packagename.equals("com.mx.app.missedcalls"))
				entry = new IntentComponentEntry();
			
			if(entry == null) {
				// Only the presence of main_view_ex matters here; TabViewExPoint reads its value
				// later to build the view url.
				Bundle meta_data = info.applicationInfo.metaData;
				if(meta_data != null) {
					String value = meta_data.getString("main_view_ex");
					if(value != null) {
						entry = new TabViewExPoint();
					}
				}
			}
			
			//都没有设置成功，创建默认的IntentComponentEntry
			if( entry == null) {
				String name = descriptor.name;
				entry =  new IntentComponentEntry();
			}
			
			// The entry's componentType is taken from the descriptor's entryType, not from the
			// descriptor's componentType that chose this branch.
			entry.componentType = descriptor.entryType;
			entry.pointName = descriptor.name;
			entry.className = info.name;
			
			return entry;
		} else if (descriptor.componentType == 1) {
			// The WebExPoint is returned with none of its fields set here.
			WebExPoint entry = new WebExPoint();
			return entry;
		}

		return null;
	}
}
