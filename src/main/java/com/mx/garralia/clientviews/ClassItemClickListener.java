/*
 * Opens the class shown in a tapped row by handing its fully qualified name to the list view's
 * openClassName, which IndexListView turns into a view URL.
 */
package com.mx.garralia.clientviews;

import android.view.View;
import android.widget.AdapterView;

final class ClassItemClickListener implements AdapterView.OnItemClickListener {
	final BrowserClientViewListView listView;

	ClassItemClickListener(BrowserClientViewListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Class clazz = (Class) listView.classes.get(position);
		listView.openClassName(clazz.getName());
	}
}
