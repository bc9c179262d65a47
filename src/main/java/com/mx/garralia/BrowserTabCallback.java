package com.mx.garralia;

import android.graphics.Bitmap;

public interface BrowserTabCallback {
	public void onTabStateChanged(int tabCount, boolean recreate);
	public void onTabTitleChanged(ActiveClientView v, String pageUrl);
	public void onTabSelected(ActiveClientView v);
	public void onTabThumbnailUpdated(ActiveClientView v, Bitmap screenshot, boolean forced);
	public void onUrlIconUpdated(String url, Bitmap icon, boolean isTop);
	public void onUrlProgress(String url, int progress);
	public void onFullscreenChanged(boolean value);
	public void onTabClosed(ActiveClientView v);
	public boolean shouldOverrideUrl(String url);
	public boolean onTabUrlLoading(ActiveClientView v, String url);
}
