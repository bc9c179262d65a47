/*
 * Per-tab record tied to its owning TabViewAddonManager; its title, URL and tab view start null
 * until filled in.
 */
package com.mx.garralia;

import com.mx.garralia.addons.TabViewExPoint;

final class TabRecord {
	final TabViewAddonManager owner;

	String title;

	String url;

	TabViewExPoint tabView;
	
	TabRecord(TabViewAddonManager clientViewRegistry) {
		owner = clientViewRegistry;
		
		title = null;
		url = null;
		
		tabView = null;
	}
}
