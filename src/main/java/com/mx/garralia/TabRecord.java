package com.mx.garralia;

import com.mx.garralia.addons.TabViewExPoint;

final class TabRecord {
	final ClientViewRegistry owner;

	String title;

	String url;

	TabViewExPoint tabView;
	
	TabRecord(ClientViewRegistry clientViewRegistry) {
		owner = clientViewRegistry;
		
		title = null;
		url = null;
		
		tabView = null;
	}
}
