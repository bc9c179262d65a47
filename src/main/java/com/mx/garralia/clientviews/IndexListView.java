/*
 * List view for the class index that offers a two-item context menu, reports menu clicks as a
 * toast and opens a chosen class as a view URL through the index view's openNewUrl.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;

final class IndexListView extends BrowserClientViewListView {
	final BrowserClientViewIndex index;

	IndexListView(final BrowserClientViewIndex index, Context context) {
		super(context);
		this.index = index;
	}

	@Override
	public final void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Only the row position is reported; which menu item was chosen is not used.
		index.showToastMessage((new StringBuilder("you click menu item ")).append(i.position).toString());
	}

	@Override
	public final boolean onCreateMxContextMenu(ContextMenuView menuView, View target, ContextMenu.ContextMenuInfo menuInfo) {
		menuView.addItemWithId("item1-1", 1000);
		menuView.addItemWithId("item2-2", 1001);
		return true;
	}

	@Override
	public final void openClassName(String className) {
		// The fully qualified class name is appended to the view scheme prefix, and the resulting
		// URL is shown as a toast before it is opened.
		String url = (new StringBuilder("mx://views/")).append(className).toString();
		index.showToastMessage(url);
		index.openNewUrl(url);
	}
}
