/*
 * Shows an index of client view classes in a white list, and on each load refreshes that list and
 * names the tab. The constructor gives the list a package, a base class and several class names to
 * leave out, among them this index itself and the web client view.
 */
package com.mx.garralia.clientviews;

import android.graphics.Color;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.braretro.MxActivity;

public class BrowserClientViewIndex extends MxBrowserClientView {

	protected BrowserClientViewListView listView;

	public BrowserClientViewIndex(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);

		listView = new IndexListView(this, getContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.addPackage("com.mx.garralia");
		listView.addClass(MxBrowserClientView.class);
		listView.excludeClass(MxWebClientView.class.getName());
		listView.excludeClass(BrowserClientViewIndex.class.getName());
		listView.excludeClass("com.mx.garralia.sample.SampleWebClient");
		listView.excludeClass("com.mx.garralia.sample.developer.DeveloperView");
		listView.excludeClass("com.mx.garralia.sample.developer.DeveloperAndyProfile");
		addView(listView);
	}

	@Override
	protected void doLoadUrl(String url) {
		listView.refresh();
		getClientViewListener().onTabTitleChanged(this, "ViewIndex");
	}
}
