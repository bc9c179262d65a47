/*
 * Object exposed to page script under the guest name. signin always answers the string true.
 * getPostUrl returns the stored sign URL, empty by default, after AppConfig fills its
 * placeholders.
 */
package com.mx.cyvonor;

import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.BrowserPreferences;

public class JsObjGuestSignIn implements JsInterface.JsObject
{
	public String signin()
	{
		return "true";
	}

	public String getPostUrl()
	{
		String url = BrowserPreferences.getInstance().getString("sign.url", "");
		AppConfig config = AppConfig.getInstance();
		url = config.replaceUrlPlaceholders(url);
		return url;
	}

	public String getObjectName() {
		return JsObjectDefine.JS_OBJECT_GUEST;
	}
}
