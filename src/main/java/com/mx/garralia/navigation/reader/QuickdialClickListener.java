/*
 * In editing mode, a tap on a quickdial tile unsubscribes the channel whose id is in the tile's
 * tag. It then broadcasts the change as a one-element subscribeList; for "tech" the list holds
 * "-tech".
 */
package com.mx.garralia.navigation.reader;

import android.content.Intent;
import android.view.View;

import com.mx.braretro.BroadcastManager;

/**
 * 编辑状态下点击拨号格：退订该频道
 */
final class QuickdialClickListener implements View.OnClickListener {

	final MxReaderQuickdialClientView view;

	QuickdialClickListener(MxReaderQuickdialClientView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		String sectionId = (String) v.getTag();
		NewsDatabase.unsubscribe(sectionId);
		Intent intent = new Intent("com.sytadex.go.golauncherex.gowidget.reader.subscribe");
		intent.putExtra("subscribeList", new String[] { "-" + sectionId });
		BroadcastManager.getInstance().broadcast(intent);
	}
}
