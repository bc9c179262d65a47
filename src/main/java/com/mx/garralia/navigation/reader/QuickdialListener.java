/*
 * Host of the reader quickdial page, asked to open a channel by its section id.
 */
package com.mx.garralia.navigation.reader;

/**
 * 阅读器拨号页的宿主：打开选中的频道
 */
public interface QuickdialListener {
	void onOpenChannel(String sectionId);
}
