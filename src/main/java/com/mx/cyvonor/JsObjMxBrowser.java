/*
 * Object exposed to page script under the mmbrowser name. It reports the device id and language
 * from AppConfig and lets a page install a web app. installWebApp saves the download under
 * /sdcard/webapp using the file name StringUtils takes from the URL, installs from that path,
 * reloads the addon registry, then shows a toast.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.net.QueryParser;
import com.mx.calnovan.StringUtils;
import com.mx.calnovan.WebAppUtils;

public class JsObjMxBrowser implements JsInterface.JsObject {

	private Context mContext = null;
	
	public JsObjMxBrowser(Context context) {
		mContext = context;
	}
	
	public String getObjectName() {
		return JsObjectDefine.JS_OBJECT_MXBROWSER;
	}
	
	public String getDeviceId() {
		return AppConfig.getInstance().getDeviceGuid();
	}
	
	public String getMxLang() {
		return AppConfig.getInstance().language;
	}
	
	public void installWebApp(String url) {
		String fileName = StringUtils.getFileName(url);
		String path = "/sdcard/webapp/" + fileName;
		
		QueryParser.download(url, path, null);
		WebAppUtils.installFromPath("/sdcard/webapp/" + fileName);
		
		AddonRegistry.getInstance().reload();
		
		Toast.makeText(mContext, "webapp installed", Toast.LENGTH_LONG).show();
	}
}
