/*
 * Opens local files in a web view, choosing the default text encoding from the file's first two
 * bytes and naming the tab after the file. configureWebView runs before loadUrl so that the
 * encoding, layout, disabled JavaScript and disabled saving all apply to this load.
 */
package com.mx.garralia.clientviews;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.braretro.MxActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLDecoder;

public class MxLocalWebClientView extends MxWebClientView {
	/**
	 * Null until the first load sets it.
	 */
	private String title;
	
	public MxLocalWebClientView(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);
	}

	@Override
	public String getTitle() {
		return title;
	}


	@Override
	protected void doLoadUrl(String origUrl) {
		WebView webView = configureWebView(origUrl);
		webView.loadUrl(origUrl);
		
	}
	
	private WebView configureWebView(String url){
		String charset = "";
		int BOM = 0;
		String path = "";
		try {
			// The URL is percent-decoded first, so a path containing my%20page.html opens the file
			// my page.html.
			String decodeUrl = URLDecoder.decode(url, "UTF-8");
			URL localUrl = new URL(decodeUrl);
			path = localUrl.getPath();
			FileInputStream file = new FileInputStream(path);
			BufferedInputStream buf = new BufferedInputStream(file);
			int one = buf.read();
			int two = buf.read();
			// The two bytes form one number: EF BB gives 0xefbb, which maps to UTF-8. An empty
			// file reads -1 twice, giving -257, which falls to the UTF-8 default.
			BOM = (one << 8) + two;
			buf.close();
			switch (BOM) {
			case 0xefbb:
				charset = "UTF-8";
				break;
			case 0xfffe:
				charset = "Unicode";
				break;
			case 0xfeff:
				charset = "UTF-16BE";
				break;
			default:
				charset = "UTF-8";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing file, clears the charset, and the title then comes
			// from whatever path was set before the failure.
			charset = "";
		}
		
		WebView webView = getWebView();
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setDefaultTextEncodingName(charset);
		settings.setJavaScriptEnabled(false);
		// The title is the last path segment, so /sdcard/a/b.html gives b.html.
		title = path.substring(path.lastIndexOf("/") + 1);
		webView.setWebChromeClient(new LocalWebChromeClient(this));
		return webView;
	}
	

}
