/*
 * Holds one add-on entry from the remote list, filled from the attributes of an XML addon element.
 * Missing attributes come back from DOM getAttribute as empty strings. Because of this,
 * support_from, support_sdk and vcode must be present and numeric, or Integer.valueOf throws
 * NumberFormatException.
 */
package com.mx.garralia.addons;

import org.w3c.dom.Element;

/**
 * 该类保存插件列表中每个插件的信息
 * 
 */
public final class AddonInfo
{
	public String id;
	public String type;
	public String name;
	public String iconUrl;
	public String detailUrl;
	public String downloadUrl;
	public String shortDescription;
	public String appSize;
	public String authorName;
	/**
	 * Minimum app version code; AddonAddTask compares it with AppConfig.versionCode.
	 */
	public int supportFrom;
	/**
	 * Minimum SDK level, compared with AppConfig.sdkInt.
	 */
	public int supportSdk;
	public String versionName;
	/**
	 * Compared with the installed add-on's version code to choose between download, update and
	 * installed.
	 */
	public int versionCode;
	/**
	 * Used as the id passed to AddonRegistry.findAddon by the list views.
	 */
	public String packageName;

	AddonInfo(Element element)
	{
		id = element.getAttribute("id");
		type = element.getAttribute("type");
		name = element.getAttribute("name");
		iconUrl = element.getAttribute("icon_url");
		detailUrl = element.getAttribute("detail_url");
		downloadUrl = element.getAttribute("download_url");
		shortDescription = element.getAttribute("short_description");
		appSize = element.getAttribute("app_size");
		authorName = element.getAttribute("author_name");
		supportFrom = Integer.valueOf(element.getAttribute("support_from")).intValue();
		supportSdk = Integer.valueOf(element.getAttribute("support_sdk")).intValue();
		versionName = element.getAttribute("vname");
		versionCode = Integer.valueOf(element.getAttribute("vcode")).intValue();
		packageName = element.getAttribute("pkg");
	}
}
