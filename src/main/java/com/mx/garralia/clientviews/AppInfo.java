/*
 * Holds the label and icon loaded for one launcher activity; AppLoadTask fills both fields and
 * stores the object in AppInfoCache.
 */
package com.mx.garralia.clientviews;

import android.graphics.drawable.Drawable;

final class AppInfo {
	public String label;
	public Drawable icon;
	final DesktopAPPClientView view;

	AppInfo(DesktopAPPClientView desktopAPPClientView) {
		this.view = desktopAPPClientView;
	}
}
