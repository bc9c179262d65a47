package com.mx.garralia.navigation;

import android.view.View;

// a tap on the empty page retries loading the list
final class ContentClickListener implements View.OnClickListener {
	final QuickDialRecommendFragment fragment;

	ContentClickListener(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.adapter.items.size() == 0) {
			fragment.handler.sendEmptyMessage(QuickDialRecommendFragment.MSG_SHOW_LOADING);
			fragment.retryLoad();
		}
	}
}
