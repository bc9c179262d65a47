/*
 * Minimal popup menu contract for showing, querying, adding items and dismissing.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;

public interface MenuPopup {
	public void show();
	public boolean isShowing();
	public MenuItem addItem(CharSequence title, Drawable icon, int groupId);
	public void dismiss();
}
