/*
 * Runnable that reloads the channel news cursor, and does nothing while the list has no adapter
 * yet.
 */
package com.mx.garralia.navigation.reader;

/**
 * 频道页激活后重新读取列表（已读状态、其他地方下载的文章）
 */
final class ActiveRefreshTask implements Runnable {

	final MxReaderChannelNewsClientView view;

	ActiveRefreshTask(MxReaderChannelNewsClientView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.newsList.getAdapter() != null) {
			view.refreshCursor();
		}
	}
}
