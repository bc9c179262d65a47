/*
 * Shows the article list of one reader channel, whose id is the last path segment of this view's
 * URL and is cached in sectionId. doLoadUrl clears that cache, queries NewsDatabase for the
 * channel's rows and puts a NewsCursorAdapter on a pull-to-refresh list. The "reader_bookmark"
 * channel turns refresh off and shows a centred placeholder when it has no rows; any other channel
 * refreshes only when it has no stored rows. A "news.db.changed" broadcast naming this channel
 * runs reloadData, which swaps in a fresh cursor and sets dataChanged so loadMore stops adding
 * pages. Skin broadcasts reapply the day or night background.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.calnovan.CloudPrefs;
import com.mx.calnovan.Logger;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.UiThread;

/**
 * 频道文章列表页面
 * 
 */
public class MxReaderChannelNewsClientView extends MxBrowserClientView implements ActionReceiver {

	Context activity;
	PullToRefreshNewsView newsList;
	NewsDataHelper dataProvider;

	private String title;

	/**
	 * Read once when the class loads, and used as the page size for loadTop.
	 */
	static final int topCount = ReaderConfig.getTopCount();

	/**
	 * 列表从数据库重新加载后置位，置位期间不再加载更多
	 */
	boolean dataChanged = false;

	/**
	 * 这里代表频道ID
	 */
	String sectionId = "";

	/**
	 * The list gets no adapter here; doLoadUrl installs it, so every later method that touches
	 * getAdapter() has to allow for null unless it runs after doLoadUrl.
	 */
	public MxReaderChannelNewsClientView(MxActivity<?> context, BrowserTabCallback browser) {
		super(context, browser); 
		this.activity = context;

		// 注册监听器
		BroadcastManager.getInstance().register("com.mx.action.skin.changed", this);
		BroadcastManager.getInstance().register("com.mx.garralia.action.news.db.changed", this);
		Logger.info();
		View.inflate(getActivity(), R.layout.news_channel_list, this);
		newsList = new PullToRefreshNewsView(context);
		newsList.setBackgroundColor(Color.parseColor("#f4f4f4"));// f4f4f4
		
		dataProvider = new NewsDataHelper(this);

		newsList.setHeaderColor(R.color.reader_refresh_header);
		newsList.setRefreshEnabled(true);
		newsList.setup();
		newsList.setLoadingText(getResources().getString(R.string.reader_require_data));
		newsList.setErrorText(getResources().getString(R.string.reader_require_data_error));
		newsList.setEmptyText(getResources().getString(R.string.reader_no_data));
		newsList.setOnRefreshListener(new RefreshListener(MxReaderChannelNewsClientView.this));

		LinearLayout layout = (LinearLayout) findViewById(R.id.news_list_parent);
		layout.addView(newsList);

		applySkin();

		// Stores the current time in milliseconds as the reader's last-use timestamp.
		CloudPrefs.putLong(activity, "pref_timestamp_of_reader_last_use",
				System.currentTimeMillis());

		// 统计：打开RSS阅读器
		StatisticsManager.recordWebCount(1, "http://rss_chl.fakeurl");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries so rows written while the view was paused appear; before doLoadUrl there is
		// no adapter to update.
		if (newsList.getAdapter() != null) {
			newsList.getAdapter().changeCursor(queryCursor());
			newsList.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void destory() {
		super.destory();
		if(newsList.getAdapter() != null)
		{
			// Closes the cursor the adapter currently holds and stops its image loader, but only
			// once an adapter exists.
			newsList.getAdapter().getCursor().close();
			newsList.getAdapter().getImageLoader().stop();
		}
	}

	@Override
	public String getUrl() {
		return super.getUrl();
	}

	@Override
	public void saveState(Bundle state) {
		super.saveState(state);
	}

	@Override
	public boolean restore(Bundle bundle) {
		String logInfo = "restore" + super.getUrl();
		Logger.verbose();
		super.restore(bundle);
		// Replays the restored URL through doLoadUrl so that the section id, title and list are
		// rebuilt; always reports success.
		doLoadUrl(super.getUrl());
		return true;
	}

	@Override
	public void reload() {
		super.reload();
		// Besides the base reload, starts a pull-to-refresh of the list.
		newsList.refresh();
	}

	@Override
	protected void doLoadUrl(String v) {
		// Both caches are cleared so that getSectionId and getTitle derive them again from the
		// current URL and not from a previous channel.
		sectionId = "";
		title = null;
		getSectionId();
		Cursor c = queryCursor();
		// Taken before the adapter owns the cursor; a count of zero decides below whether the
		// empty placeholder or a refresh is used.
		int initCursorCount = c.getCount();
		String logInfo = "initCursorCount:" + initCursorCount;
		Logger.info();
		NewsCursorAdapter adapter = new NewsCursorAdapter(getContext(),this.sectionId, c);
		newsList.setAdapter(adapter);
		// For example, a URL ending in "/reader_bookmark" yields this id, and bookmarks are shown
		// only from the database, with no pull-to-refresh.
		if (getSectionId().equals("reader_bookmark")) {
			newsList.setRefreshEnabled(false);
			newsList.finishLoading();

			// With no stored bookmarks, a full-size centred text view is added on top of the list.
			if (newsList.getAdapter() == null || initCursorCount == 0) {
				TextView emptyView = new TextView(getActivity());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				Resources res = getActivity().getResources();
				emptyView.setText(res.getString(R.string.reader_nobookmark));
				emptyView.setTextSize(res.getDimension(R.dimen.menu_text_size));
				emptyView.setTextColor(res.getColor(R.color.color_rss_menu_text));
				emptyView.setLayoutParams(lp);
				emptyView.setGravity(Gravity.CENTER);
				addView(emptyView);
			}
		} else
		{
			// 浏览过的频道不再进行自动刷新
			if (newsList.getAdapter() == null || initCursorCount == 0) {
				// Channels that already have rows show them as stored; only an empty channel
				// starts a refresh.
				newsList.refresh();
			}
		}
	}

	/**
	 * Returns the cached id when present; otherwise parses the URL, e.g. ".../channel/123" gives
	 * "123", while a URL without path segments leaves "" and is parsed again on the next call.
	 */
	public String getSectionId() {
		if (!TextUtils.isEmpty(this.sectionId)) {
			return this.sectionId;
		}
		String logInfo = null;
		String url = super.getUrl();
		Uri uri = Uri.parse(url);
		logInfo = "url   :  " + url;
		Logger.debug();
		String id = uri.getLastPathSegment();
		if (!TextUtils.isEmpty(id)) {
			this.sectionId = id;
		} else {
			this.sectionId = "";
		}
		return this.sectionId;
	}

	final void loadNews(String action, int pageSize) {
		// The direction and the page size go to LoadNewsTask as its execute arguments.
		new LoadNewsTask(this).execute(action, pageSize);
	}

	/**
	 * 未重新加载时从底部加载更多
	 */
	void loadMore() {
		if (!dataChanged) {
			// Bottom pages always ask for 15 rows.
			loadNews("bottom", 15);
		}
	}

	/**
	 * 从顶部加载最新文章
	 */
	void loadTop() {
		loadNews("top", topCount);
	}

	/**
	 * 重新查询列表数据并结束刷新状态
	 */
	void refreshCursor() {
		// Needs the adapter that doLoadUrl installs; it is used here without a null check.
		newsList.getAdapter().changeCursor(queryCursor());
		newsList.onRefreshComplete();
	}

	final Cursor queryCursor() {
		// Uses sectionId as it stands, so it must be derived by getSectionId first.
		Cursor c = NewsDatabase.queryNews(sectionId);
		String logInfo = "newCursorCount:" + c.getCount();
		Logger.info();
		return c;
	}

	/**
	 * Creates the adapter if none exists yet, otherwise swaps its cursor; a totalCount of 0, which
	 * is the broadcast's default, leaves the list's total unchanged.
	 */
	final void reloadData(int totalCount) {
		dataChanged = true;
		newsList.onRefreshComplete();

		Cursor c = queryCursor();
		if (newsList.getAdapter() == null) {
			NewsCursorAdapter adapter = new NewsCursorAdapter(getContext(),sectionId, c);
			newsList.setAdapter(adapter);
		} else {
			newsList.getAdapter().changeCursor(c);
		}

		if (totalCount > 0) {
			newsList.setTotalCount(totalCount);
		}
	}

	@Override
	public void onActive() {
		super.onActive();

		// ActiveRefreshTask runs on the UI thread one second after activation.
		UiThread.getInstance()
				.postDelayed(new ActiveRefreshTask(MxReaderChannelNewsClientView.this),
						1000L);
		PageViewTracker.getInstance().trackView("client_view_news_list");
	}

	@Override
	public void afterActive() {
		super.afterActive();

		newsList.listView.requestFocus();

		if (newsList.getAdapter() != null) {
			newsList.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onDeActive() {
		super.onDeActive();

		if (newsList.getAdapter() != null) {
			// Image loading stops while the view is inactive.
			newsList.getAdapter().getImageLoader().stop();
		}
	}

	@Override
	public String getTitle() {
		// Only a title found in the database is cached; the fallback string is not, so the section
		// is queried again on each call until a title exists.
		if (!TextUtils.isEmpty(title)) {
			return title;
		}

		Cursor cursor = NewsDatabase.querySection(getSectionId());
		try {
			if (cursor != null && cursor.moveToFirst()) {
				title = cursor.getString(cursor
						.getColumnIndex("title"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		String shownTitle = title;
		if (TextUtils.isEmpty(title)) {
			shownTitle = getContext().getString(
					R.string.mx_reader_news_no_title_url);
		}
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText(shownTitle);
		title_tv.setVisibility(View.GONE);
		return shownTitle;
	}
	
	private void applySkin() {
		Resources res = getContext().getResources();
		if (BrowserPreferences.getInstance().nightMode) {
			BrowserUtils.setBackgroundColor(res.getColor(R.color.mx_news_bg_night), this);
		} else {
			BrowserUtils.setBackgroundColor(res.getColor(R.color.mx_news_bg_day), this);
		}

		if (newsList != null) {
			newsList.updateSkin();
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		String logInfo = "section=" + sectionId + " onReceiveAction action="
				+ action;
		Logger.debug();
		if ("com.mx.action.skin.changed".equals(action)) {
			applySkin();
		} else if ("com.mx.garralia.action.news.db.changed".equals(action)) {
			String dataSectionId = intent.getStringExtra("sectionId");
			logInfo = sectionId + "data changed section=" + dataSectionId;
			Logger.debug();
			// Reloads only for this channel's own section; a broadcast without a "sectionId" extra
			// never matches.
			if (sectionId != null && sectionId.equals(dataSectionId)) {
				int totalCount = intent.getIntExtra("count", 0);
				Logger.debug();
				reloadData(totalCount);
			}
		}
	}
}
