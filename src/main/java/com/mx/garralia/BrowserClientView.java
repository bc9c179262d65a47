/*
 * Contract for a page shown in a browser tab, on top of ClientView: loading, reloading and
 * stopping URLs, reporting title, favicon and progress, scrolling, text selection, zoom and
 * offline mode.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

import com.mx.braretro.ClientView;

public interface BrowserClientView extends ClientView {

	void loadUrl(String url);

	String getUrl();

	String getTitle();

	Bitmap getFavicon();

	String getAppId();

	boolean consumeUrl(CharSequence url);

	boolean canScrollUp();

	boolean canScrollDown();

	void selectText();

	void cancelSelectTextMode();
	
	boolean isSelectTextMode();

	int getLoadingProgress();


	void stopLoading();

	boolean supportZoom();

	void zoomIn();

	void zoomOut();

	void reload();

	void setoffline(boolean offline);

	boolean offline();
	
	void onResume();
}
