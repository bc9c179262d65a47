/*
 * Singleton that chooses which scripts to run in a WebView for a page URL. The feedback page gets
 * a generated script that fills its form fields with device and app details. Other pages get the
 * read-mode scripts, using the mobile core for mobile hosts and the desktop core otherwise. init
 * must supply a Context before the feedback script is built, since that reads the package name.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.net.QueryParser;

import java.net.MalformedURLException;
import java.net.URL;

public class JsControl {

	private Context mContext = null;
	private static JsControl mJsControl = null;
	
	private JsControl () {
		
	}
	
	public static JsControl getInstance() {
		if (mJsControl == null) {
			mJsControl = new JsControl();
		}
		return mJsControl;
	}
	
	public void init(Context context) {
		mContext = context;
	}

	public void injectJsWithUrl(WebView webView, String url) {
		try {
			// Parsed for its host; a malformed URL is printed and no script runs.
			URL uUrl = new URL(url);
			// Checked first, so a feedback URL on a mobile host gets only the feedback script.
			if (url.startsWith(AppConfig.feedbackUrl))
			{
				webView.loadUrl(this.getJs4FeedBackPage());
			}
			else if (QueryParser.isMobileHost(uUrl.getHost()))
			{
				// Loaded in the order utilities, core, detection, each as a javascript: URL
				// through JsInterface, which throws if a name was never registered.
				JsInterface.getInstance().runJsCodeWithName(webView, JsObjectDefine.JS_CODE_READ_MODE_UTILS);
				JsInterface.getInstance().runJsCodeWithName(webView, JsObjectDefine.JS_CODE_READ_MODE_CORE_MOB);
				JsInterface.getInstance().runJsCodeWithName(webView, JsObjectDefine.JS_CALLBACK_READ_MODE_DETECT);
			}
			else if (AppConfig.sdkInt > 13)
			{
				JsInterface.getInstance().runJsCodeWithName(webView, JsObjectDefine.JS_CODE_READ_MODE_UTILS);
				JsInterface.getInstance().runJsCodeWithName(webView, JsObjectDefine.JS_CODE_READ_MODE_CORE_PC);
				JsInterface.getInstance().runJsCodeWithName(webView, JsObjectDefine.JS_CALLBACK_READ_MODE_DETECT);
			}
			
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
	}
	private String getJs4FeedBackPage()
	{
		String sdk = AppConfig.androidRelease;
		String pkgname = mContext.getPackageName();
		String deviceId = AppConfig.deviceId;
		
		// Produces one self-invoking function as a javascript: URL; each step finds a field by id
		// and sets its value.
		StringBuilder js = new StringBuilder();
		js.append("javascript:");
		js.append("(function (){");
		js.append("var a = document.getElementById('app_name');");
		// app_name always gets the fixed value 3, unlike the other fields, which come from
		// AppConfig or the Context.
		js.append("a.value = '3';");
		js.append("a = document.getElementById('sdk');");
		js.append("a.value = '").append(sdk).append("';");
		js.append("a = document.getElementById('device_model');");
		js.append("a.value = '").append(AppConfig.deviceModel).append("';");
		js.append("a = document.getElementById('deviceid');");
		js.append("a.value = '").append(deviceId).append("';");
		js.append("a = document.getElementById('channelid');");
		js.append("a.value = '").append(AppConfig.channelId).append("';");
		js.append("a = document.getElementById('package_name');");
		js.append("a.value = '").append(pkgname).append("';");
		js.append("a = document.getElementById('version_code');");
		js.append("a.value = '").append(AppConfig.versionCode).append("';");
		js.append("a = document.getElementById('version_name');");
		js.append("a.value = '").append(AppConfig.versionName).append("';");
		js.append("a = document.getElementById('revision_svn');");
		js.append("a.value = '").append(AppConfig.revision).append("';");
		js.append("})();");
		
		return js.toString();
	}
}
