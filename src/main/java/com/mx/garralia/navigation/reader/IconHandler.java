/*
 * Main-thread handler of the reader quick dial view. Icon-change messages clear the change marks
 * on every cached item, channel updates reload the icons, and any other message just redraws the
 * grid.
 */
package com.mx.garralia.navigation.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 拨号页消息：刷新顺序、图标变化、频道列表更新
 */
final class IconHandler extends Handler {

	final MxReaderQuickdialClientView view;

	IconHandler(MxReaderQuickdialClientView view) {
		// Bound to the main looper, so it can be created from any thread and still handle messages
		// on the main thread.
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MxReaderQuickdialClientView.ICON_CHANGED_MESSAGE:
			for (QuickdialItem item : MxReaderQuickdialClientView.itemCache.values()) {
				item.iconChanged = false;
				item.oldIcon = null;
			}
			view.quickdialAdapter.notifyDataSetChanged();
			break;
		case MxReaderQuickdialClientView.CHANNEL_UPDATE:
			view.loadIcons();
			break;
		default:
			view.quickdialAdapter.notifyDataSetChanged();
			break;
		}
	}
}
