/*
 * Forwards the list's refresh request to loadTop and its load-more request to loadMore on the
 * channel view.
 */
package com.mx.garralia.navigation.reader;

/**
 * 下拉刷新取最新文章，滚到底部加载更多
 */
final class RefreshListener {

	final MxReaderChannelNewsClientView view;

	RefreshListener(MxReaderChannelNewsClientView view) {
		this.view = view;
	}

	void onRefresh() {
		view.loadTop();
	}

	void onLoadMore() {
		view.loadMore();
	}
}
