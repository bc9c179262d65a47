/*
 * A tab whose content is a web page, giving its address, title and the view that shows it.
 */
package com.mx.garralia;

import android.view.View;

import com.mx.braretro.TabContent;

public interface WebTab extends TabContent {
	public String getUrl();
	public String getTitle();
	public View getContentView();
}
