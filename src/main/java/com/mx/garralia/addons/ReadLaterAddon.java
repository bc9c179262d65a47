/*
 * Read-later entry point. For the link menu, it loads the link into a new WebView whose client
 * later passes the finished page to CustomExHandler. For the tab and blank menus, it passes the
 * current tab's WebView to that handler after 500 ms. Any other point falls back to the base
 * behavior.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.ClientView;

import java.util.HashMap;

public final class ReadLaterAddon extends IntentComponentEntry {
	Handler handler = new CustomExHandler(this);
	@Override
	public final void execute(Context context, HashMap params) {
		if (pointName.equals("c_menu_link")) {
			// This point needs a params map holding "url".
			String url = (String) params.get("url");
			
			WebView webview = new WebView(context);
			int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			// The new WebView is never attached to a layout, so it is laid out by hand at the
			// display width and zero height.
			webview.layout(0, 0, width, 0);
			webview.setWebViewClient(new ReadLaterWebViewClient(this));
			
			BrowserPreferences pref = BrowserPreferences.getInstance();
			// Copies the browser preferences onto this WebView's settings before loading.
			pref.applyTo(webview.getSettings()).update(pref, null);
			
			webview.loadUrl(url);
		} else if (pointName.equals("c_menu_tab") || pointName.equals("c_menu_blank")) {
			ClientView clientView = (ClientView) params.get("clientview");
			if(clientView instanceof MxWebClientView) {
				WebView webview = ((MxWebClientView)clientView).getWebView();
				Message msg = handler.obtainMessage(1, webview);
				handler.sendMessageDelayed(msg, 500);
			}
		} else {
			super.execute(context, params);
		}
	}

}
