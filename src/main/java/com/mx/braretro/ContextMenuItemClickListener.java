/*
 * Turns a tap on a row of a ContextMenuView's list into a menu selection.
 */
package com.mx.braretro;

import android.view.View;
import android.widget.AdapterView;

final class ContextMenuItemClickListener implements AdapterView.OnItemClickListener {
	final ContextMenuView menu;
	
	ContextMenuItemClickListener(ContextMenuView menu) {
		this.menu = menu;
	}

	@Override
	public final void onItemClick(AdapterView arg0, View arg1, int arg2,	long arg3) {
		// The item is looked up by position before the menu is dismissed and emptied, and only
		// then is it handed to onItemSelected.
		MenuItem mi = this.menu.getItem(arg2);
		this.menu.dismiss();
		this.menu.clearItems();
		this.menu.onItemSelected(mi);
	}
}
