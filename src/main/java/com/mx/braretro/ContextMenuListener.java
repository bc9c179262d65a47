/*
 * Adds a hook that fills a ContextMenuView for a view and its ContextMenu info, on top of the
 * item-click callback.
 */
package com.mx.braretro;

import android.view.ContextMenu;
import android.view.View;

public interface ContextMenuListener extends MenuItemClickListener {
	boolean onCreateMxContextMenu(ContextMenuView menu, View view, ContextMenu.ContextMenuInfo menuInfo);
}
