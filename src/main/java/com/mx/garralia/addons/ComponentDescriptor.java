package com.mx.garralia.addons;

import android.content.pm.ResolveInfo;

/**
 * 插件点的描述
 */
final class ComponentDescriptor
{
	/**
	 * Filled by AddonRegistry. resolveInfo and entryType are set only for Android components
	 * (componentType 0).
	 */
	int componentType;			//android/web
	int entryType;				//activity/receiver/service
	ResolveInfo  resolveInfo;	//pkg of android extension
	String	name;				//extension point name
}
