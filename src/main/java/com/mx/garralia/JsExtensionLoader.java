/*
 * A single shared loader, created lazily, that keeps the context given to init and a list of
 * JsExtension objects intended for WebViews.
 */
package com.mx.garralia;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

public class JsExtensionLoader {

	private static JsExtensionLoader sLoader = null;

	ArrayList<JsExtension> mAllExtensions = null;
	private Context mContext = null;

	public static JsExtensionLoader getInstance() {
		// The first call creates the instance, and every later call returns the same one.
		if (sLoader == null) {
			sLoader = new JsExtensionLoader();
		}
		return sLoader;
	}

	public void init(Context context) {
		// Keeps the context for later use; call this once before the loader is used.
		mContext = context;
	}

	private void loadAllExtension() {
		//TODO 加载所有定义的js插件
	}

	public void installCommonExtendsion(WebView wv) {
	}

	public void installMatchExtendsion(WebView wv) {
	}
}
