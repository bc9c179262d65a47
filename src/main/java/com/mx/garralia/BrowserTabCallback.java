/*
 * Callbacks through which a browser tab reports tab count, title, selection, thumbnails, icons,
 * progress, fullscreen, closing, URL loading and received titles to its host.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

/**
 * ReflectiveViewFactory passes the activity as this callback to each tab it builds.
 */
public interface BrowserTabCallback {
	public void onTabStateChanged(int tabCount, boolean recreate);
	public void onTabTitleChanged(BrowserView v, String pageUrl);
	public void onTabSelected(BrowserView v);
	public void onTabThumbnailUpdated(BrowserView v, Bitmap screenshot, boolean forced);
	public void onUrlIconUpdated(String url, Bitmap icon, boolean isTop);
	public void onUrlProgress(String url, int progress);
	public void onFullscreenChanged(boolean value);
	public void onTabClosed(BrowserView v);
	public boolean shouldOverrideUrl(String url);
	public boolean onTabUrlLoading(BrowserView v, String url);
	public void onLoadingStopped(boolean active);
	public void onReceivedTitle(BrowserView v, String title, boolean background);
	public void onTitleChanged(BrowserView v, String title);
}
