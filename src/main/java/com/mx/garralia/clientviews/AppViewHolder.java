/*
 * Keeps a grid cell's title and icon views as the cell's tag, so recycled cells skip repeated
 * findViewById lookups.
 */
package com.mx.garralia.clientviews;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
	public TextView title;
	public ImageView icon;
	final DesktopAPPClientView view;

	AppViewHolder(DesktopAPPClientView desktopAPPClientView) {
		this.view = desktopAPPClientView;
	}
}
