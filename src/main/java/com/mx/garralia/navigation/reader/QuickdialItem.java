package com.mx.garralia.navigation.reader;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 阅读器拨号页上的一个频道
 */
final class QuickdialItem {
	final MxReaderQuickdialClientView view;
	final String sectionId;
	byte[] iconData;
	int iconSize;
	Drawable icon;
	BitmapDrawable oldIcon;
	boolean iconChanged;
	String title;
	String showTitle;
	String parentId;
	int unreadCount;
	int position;

	QuickdialItem(MxReaderQuickdialClientView view, String sectionId) {
		this.view = view;
		this.sectionId = sectionId;
	}
}
