package com.mx.garralia.navigation.reader;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.net.BrowserUtils;

/**
 * 点击拨号格打开频道文章列表 mx://news/&lt;频道&gt;
 */
final class QuickdialItemClickListener implements AdapterView.OnItemClickListener {

	final MxReaderQuickdialClientView view;

	QuickdialItemClickListener(MxReaderQuickdialClientView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String sectionId = view.quickdialAdapter.getItem(position).sectionId;
		if (view.listener != null) {
			view.listener.onOpenChannel(sectionId);
		} else {
			BrowserUtils.openUrl("mx://news/" + sectionId, true, view.getContext());
		}
	}
}
