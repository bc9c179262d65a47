/*
 * Pools WebViews by group id. obtainWebView looks up or creates a WebViewPool for the id. While
 * that pool holds fewer than 100 entries, it creates and configures a new MxWebView per call;
 * after that it hands back the last entry again and raises its refCount. releaseWebView passes a
 * view back to the same group's pool, so a release must use the id the view was obtained with.
 */
package com.mx.garralia;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.WebViewSdkFactory;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;

import java.util.HashMap;

public class WebViewManager {
	public WebViewManager(Context context) {
		this.context = context;
	}
	
	Context context = null;
	
	public final WebView obtainWebView(String group_id) {
		
		WebView view = null;
		
		// A null id throws IllegalStateException before any pool lookup.
		if (group_id == null) {
			throw new IllegalStateException("not found group id [" + group_id + "] "
					+ "on call getWebview");
		}
		WebViewPool group = (WebViewPool)groups.get(group_id);
		if (group == null) {
			group = new WebViewPool(this);
			groups.put(group_id, group);
		}
		
		// Below the cap every call creates a fresh view. The 100th call in a group fills the pool,
		// and from call 101 on, every call shares the entry at index 99, each adding 1 to its
		// refCount.
		if (group.pool.size() < 100) {
			
			WebViewEntry entry = new WebViewEntry(group.manager, createWebView());
			
			group.pool.add(entry);
			entry.refCount++;
			view = entry.webView;
		}else {
			
			WebViewEntry entry = (WebViewEntry) group.pool.get(group.pool.size() - 1);
			entry.refCount++;
			view = entry.webView;
		}
		
		return view;
	}
	
	public final void releaseWebView(String group_id, WebView view) {
		
		WebViewPool group = (WebViewPool)groups.get(group_id);
		
		if (group == null) {
			// An unknown id throws IllegalStateException instead of silently ignoring the release.
			throw new IllegalStateException("not found group id [" + group_id + "] "
					+ "on call freeWebview");
		}
				
		group.release(view);
	}
	
	
	private MxWebView createWebView() {
		
		MxWebView webview = WebViewSdkFactory.getInstance().createWebView(this.context);

		JsInterface.getInstance().installJsObject(webview, "guest");
		JsInterface.getInstance().installJsObject(webview, "mmbrowser");
		// "nextpage" is installed when preReadFlag is on or nextPageFlag is off; the other three
		// objects are installed on every new view.
		if (BrowserPreferences.getInstance().preReadFlag || !BrowserPreferences.getInstance().nextPageFlag) {
			JsInterface.getInstance().installJsObject(webview, "nextpage");
		}
		JsInterface.getInstance().installJsObject(webview, "readdetect");
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		// Binds the view's settings and at once pushes the current preferences through
		// update(prefs, null), the same call an Observer receives on change.
		prefs.bindSettings(webview.getSettings()).update(prefs, null);
		
		webview.setupZoomDetector();
		
		return webview;
	}

	/**
	 * Raw map from group id String to WebViewPool, filled lazily by obtainWebView.
	 */
	HashMap groups = new HashMap();
}
