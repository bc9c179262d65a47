package com.mx.garralia.navigation;

import android.view.View;

// the first page could not be had: the empty view offers a retry
final class LoadingStateRunnable implements Runnable {
	final QuickDialRecommendFragment fragment;

	LoadingStateRunnable(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.isLoadingMore = false;
		if (fragment.adapter.items.size() == 0) {
			fragment.loadingBar.setVisibility(View.GONE);
			fragment.emptyText.setVisibility(View.VISIBLE);
		}
	}
}
