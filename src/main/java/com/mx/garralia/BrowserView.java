/*
 * Adds to ClientView what a browser tab's view must offer: URL handling checks; page state such as
 * title, URL, favicon and load progress; reload and stop; text-selection mode; offline, zoom and
 * read-mode queries; and pause and resume.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

import com.mx.braretro.ClientView;

public interface BrowserView extends ClientView {
	boolean shouldHandleUrl(CharSequence url);
	
	Bitmap getFavicon();
	
	int getLoadingProgress();
	
	String getTitle();
	
	String getUrl();
	
	void reload();
	
	void stopLoading();
	
	boolean isSelectTextMode();
	
	void selectText();
	
	void cancelSelectTextMode();
	
	void setoffline(boolean offline);

	void onPause();
	
	void onResume();
	
	void zoomIn();
	
	void zoomOut();
	
	String getAppId();
	
	boolean isInReadMode();
}
