package com.mx.garralia.addons;

import android.view.ContextMenu.ContextMenuInfo;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;

/**
 * Hooks for building the braretro context menu and for handling the item picked from it.
 */
public interface ContextMenuCallback {
	
	/**
	 * on context menu created
	 * @param menu {@link MenuItem}
	 * @param menuInfo
	 */
	void onCreateContextMenu(MenuItem menu, ContextMenuInfo menuInfo);
	/**
	 * on context item selected
	 * @param menuView {@link ContextMenuView}
	 * @param menuInfo
	 */
	boolean onContextItemSelected(ContextMenuView menuView, ContextMenuInfo menuInfo);
}
