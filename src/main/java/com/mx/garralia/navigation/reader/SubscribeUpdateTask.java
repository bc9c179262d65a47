/*
 * Adds newly subscribed channels to the quickdial page as a UiTask. For each entry it creates a
 * cached item only if none exists yet, then loads the item's data. When forceRefresh is set it
 * fetches count articles in the given direction from the server.
 */
package com.mx.garralia.navigation.reader;

import com.mx.braretro.UiTask;

import java.util.List;

/**
 * 新订阅的频道加入拨号页，需要时从服务器取最新文章
 */
final class SubscribeUpdateTask extends UiTask {

	final MxReaderQuickdialClientView view;
	final List<SubscribeEntry> entries;

	SubscribeUpdateTask(MxReaderQuickdialClientView view, List<SubscribeEntry> entries) {
		super(8388864);
		this.view = view;
		this.entries = entries;
	}

	@Override
	protected void execute2() {
		for (SubscribeEntry entry : entries) {
			if (!MxReaderQuickdialClientView.itemCache.containsKey(entry.sectionId)) {
				MxReaderQuickdialClientView.itemCache.put(entry.sectionId, view.createItem(entry.sectionId));
			}
			view.loadItem(entry.sectionId);
			if (entry.forceRefresh) {
				NewsDataHelper.fetch(view.getContext(), entry.sectionId, entry.direction, entry.count);
			}
		}
	}
}
