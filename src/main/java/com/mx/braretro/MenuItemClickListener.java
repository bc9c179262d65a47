/*
 * Receives the picked menu item along with the context menu info, which can be null.
 */
package com.mx.braretro;

import android.view.ContextMenu.ContextMenuInfo;

public interface MenuItemClickListener {

	public void onMxMenuItemClick(MenuItem item, ContextMenuInfo info);

}
