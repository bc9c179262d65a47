/*
 * Article list with a one-line status header above it, driven by a RefreshListener that does the
 * actual loading. refresh shows the loading text and asks for the newest articles, and scrolling
 * to the last row asks for more while fewer than totalCount rows are shown. The loading flag keeps
 * a second request from starting until finishLoading, onRefreshComplete or showError ends the
 * first. Tapping a row marks the article read in NewsDatabase and opens its from_uri.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;

/**
 * 文章列表：顶部状态栏（加载中/出错/无数据），刷新取最新文章，滚到底部加载更多，点击打开文章
 */
final class PullToRefreshNewsView extends LinearLayout implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	TextView header;
	ListView listView;
	private NewsCursorAdapter adapter;
	private RefreshListener refreshListener;
	private boolean refreshEnabled;
	/**
	 * True from the moment a refresh or load-more request starts until one of the finishing calls
	 * clears it.
	 */
	private boolean loading;
	/**
	 * The server's total article count for the channel; load-more stops once the list holds that
	 * many rows.
	 */
	private int totalCount;
	private String loadingText;
	private String errorText;
	private String emptyText;

	PullToRefreshNewsView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		listView = new ListView(context);
	}

	/**
	 * Must follow the constructor before use: only here are the header and list added to the
	 * layout and the scroll and click listeners attached.
	 */
	void setup() {
		addView(header, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(listView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		header.setVisibility(View.GONE);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	void setHeaderColor(int colorId) {
		header.setBackgroundColor(getResources().getColor(colorId));
	}

	void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	void setLoadingText(String text) {
		loadingText = text;
	}

	void setErrorText(String text) {
		errorText = text;
	}

	void setEmptyText(String text) {
		emptyText = text;
	}

	void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	NewsCursorAdapter getAdapter() {
		return adapter;
	}

	void setAdapter(NewsCursorAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	void setTotalCount(int count) {
		totalCount = count;
	}

	/** 显示加载中并取最新文章 */
	void refresh() {
		// Does nothing until setRefreshEnabled(true) and setOnRefreshListener have both been
		// called.
		if (refreshEnabled && refreshListener != null) {
			showHeader(loadingText);
			loading = true;
			refreshListener.onRefresh();
		}
	}

	void finishLoading() {
		loading = false;
		header.setVisibility(View.GONE);
	}

	void onRefreshComplete() {
		finishLoading();
		// When the load left no rows, the header stays up showing the empty text.
		if (adapter == null || adapter.getCount() == 0) {
			showHeader(emptyText);
		}
	}

	void showError() {
		loading = false;
		showHeader(errorText);
	}

	private void showHeader(String text) {
		header.setText(text);
		header.setVisibility(View.VISIBLE);
	}

	void updateSkin() {
		header.setTextColor(BrowserPreferences.getInstance().nightMode ? Color.LTGRAY : Color.DKGRAY);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// With 20 rows loaded and a total of 50, showing rows 15 to 19 gives 15 + 5 >= 20, so more
		// are requested; at 50 rows nothing more is asked for. The total > 0 test keeps an empty
		// list from firing.
		if (!loading && refreshListener != null && total > 0 && first + visible >= total && total < totalCount) {
			loading = true;
			refreshListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		// The row id is used as the reader_item _id, and the cursor is already positioned on the
		// tapped row.
		NewsDatabase.markRead(id);
		BrowserUtils.openUrl(c.getString(c.getColumnIndex("from_uri")), true, getContext());
	}
}
