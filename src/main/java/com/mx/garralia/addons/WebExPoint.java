/*
 * Entry point for a web addon that reads files from the owning WebAddon's folder. It builds the
 * icon from iconFileName. It either injects the main file into the WebView passed in params under
 * "webview" as a javascript: url, or opens it there as a local html page.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.HashMap;

//用于webaddons中,支持js和html
public final class WebExPoint extends AddonExPoint {
	String displayName = null;
	String iconFileName = null;
	String mainFile = null;	//javascript或者html文件名称

	@Override
	public final Drawable getIcon() {
		String path = null;
		if ( iconFileName != null ) {
			// The folder comes from the owning addon, which must be a WebAddon for the cast in
			// getAddonDir to succeed.
			path = getAddonDir() + "/" + iconFileName;
			if( (new File(path)).exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = DisplayMetrics.DENSITY_LOW;	//icons are treated as low density images
				options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;

				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				return new BitmapDrawable (bitmap);
			} 
		} 
		return null;
	}

	@Override
	public final String getDisplayName() {
		return displayName;
	}
	
	private String getAddonDir() {
		WebAddon web_addon = (WebAddon) addon;
		return web_addon.dirPath;
	}
	
	@Override
	public final void execute(Context context, HashMap params) {
		WebView webview = (WebView) params.get("webview");
		if (webview != null) {
			if (mainFile != null) {
				String mainFileExName = mainFile.toString();
				// Any name containing ".js" is run as script, and this check comes before the html
				// pattern, so "a.js.html" is treated as script.
				if (mainFileExName.toString().contains(".js")) {
					String jsContent = FileUtil.readFileText(getAddonDir() + "/" + mainFileExName);
					// The file text becomes a javascript: url unless it already starts with that
					// prefix.
					if (!jsContent.startsWith("javascript:")) {
						jsContent = "javascript:" + jsContent;
					}
					webview.loadUrl(jsContent);
				} else if (mainFileExName.matches("^\\w+\\.html?$")) {
					webview.loadUrl("file://" + getAddonDir() + "/" + mainFileExName);
				}
			} else {
				// A missing main file, like a missing web view, is reported with a toast instead
				// of an error.
				Toast.makeText(context, "not found main file", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(context, "currnet page is not webview", Toast.LENGTH_LONG).show();
		}
	}
}
