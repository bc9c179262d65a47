/*
 * Shows a paged list of recommended sites fetched as JSON, caching each page as a file named by
 * locale and page number. loadPage reads the cache file when it exists and otherwise fetches over
 * the network. Parsed arrays reach the handler as MSG_DATA_LOADED, and a response that says there
 * is no next page adds MSG_NO_MORE. Scrolling to the bottom after a real user scroll increments
 * page and loads it, and page and isLoadingMore are shared with the handler and the tasks. Icons
 * come from an MD5-named disk cache or are downloaded, and are posted back as MSG_ICON_LOADED.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxListView;
import com.mx.braretro.TaskScheduler;
import com.mx.braretro.ThreadManager;
import com.mx.bratania.PasswordChecker;
import com.mx.calnovan.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickDialRecommendFragment extends Fragment implements
		OnScrollListener, OnItemClickListener {

	/**
	 * Codes are offset from the hash of the class's simple name, giving base+1 through base+9, so
	 * they are unlikely to clash with codes used by other handlers. Int overflow in the addition
	 * simply wraps.
	 */
	private static final int msgBase = QuickDialRecommendFragment.class
			.getSimpleName().hashCode();
	static final int MSG_DATA_LOADED = msgBase + 1;
	static final int MSG_ICON_LOADED = msgBase + 2;
	static final int MSG_RELOAD = msgBase + 3;
	static final int MSG_CLEAR = msgBase + 4;
	static final int MSG_SHOW_EMPTY = msgBase + 5;
	static final int MSG_NO_MORE = msgBase + 6;
	static final int MSG_LOADING_MORE = msgBase + 7;
	static final int MSG_LOAD_FAILED = msgBase + 8;
	static final int MSG_SHOW_LOADING = msgBase + 9;

	/**
	 * Fixed when the class loads; the page number and ".json" are appended later. For example,
	 * language "en", country "US" and page 2 give filesDirPath +
	 * "/en_US_quickdial_recommend2.json".
	 */
	private final static String cacheDir = AppConfig.filesDirPath + "/"
			+ AppConfig.language + "_" + AppConfig.country
			+ "_quickdial_recommend";

	RecommendAdapter adapter;
	SharedPreferences prefs;
	ProgressBar loadingBar;
	TextView emptyText;

	private MxListView listView;

	/**
	 * 1-based, and holds the last page requested. onScroll increments it before loading, and
	 * retryPreviousPage decrements it.
	 */
	int page = 1;
	private boolean hasScrolled = false;
	boolean isLoadingMore = false;
	boolean hasLoadedAll = false;
	Handler handler = new RecommendHandler(this);
	/**
	 * Starts at -1 so that the first counted onScroll with any first visible index ≥ 0 is treated
	 * as moving down the list.
	 */
	private int lastFirstVisible = -1;

	// 替换请求地址中的占位参数
	static String buildUrl(String url, int page) {
		// Example: "...?p=%page%&c=%country%" with page 3 and country "US" gives "...?p=3&c=US".
		// %dev% always becomes "1" and %apl% becomes the SDK level. Placeholders absent from the
		// template are left untouched.
		return url.replace("%dev%", "1").replace("%apl%", "" + AppConfig.sdkInt)
				.replace("%country%", AppConfig.country).replace("%lan%", AppConfig.language)
				.replace("%page%", "" + page);
	}

	static void showToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	// 有缓存文件时直接解码，否则先下载图标
	void loadOrDownloadIcon(ImageView imageView, String url) {
		// The existence check runs on the calling thread. It chooses between decoding on
		// ThreadManager and downloading on TaskScheduler, and the download task is given the path
		// it should write to.
		String path = cachePath(url);
		if (new File(path).exists()) {
			ThreadManager.getInstance();
			ThreadManager.runTask(new DecodeIconTask(this, path, imageView));
		} else {
			TaskScheduler.getInstance().execute(new DownloadIconTask(this, url, path, imageView));
		}
	}

	void postIconBitmap(String path, ImageView imageView) {
		Message message = handler.obtainMessage(MSG_ICON_LOADED);
		// decodeFile runs on the calling thread. The message carries the view and the bitmap as a
		// two-element array, and the bitmap is null if the file cannot be decoded.
		message.obj = new Object[] { imageView, BitmapFactory.decodeFile(path) };
		handler.sendMessage(message);
	}

	static boolean containsJson(ArrayList<JSONObject> list, JSONObject json) {
		for (JSONObject item : list) {
			// Compares serialized strings, so objects with the same fields inserted in a different
			// order can count as different. The scan is linear in the list size.
			if (item.toString().equals(json.toString())) {
				return true;
			}
		}
		return false;
	}

	void loadLocalIcon(ImageView imageView, String url) {
		loadIcon(imageView, url, false);
	}

	void retryPreviousPage() {
		// Steps page back by one, then schedules a retry 500 ms later.
		page--;
		retryLoad();
	}

	void refreshListOnUiThread() {
		Activity activity = getActivity();
		// getActivity() is null once the fragment is detached, and the refresh is then dropped.
		if (activity != null) {
			activity.runOnUiThread(new ListRefreshRunnable(this));
		}
	}

	void updateLoadingStateOnUiThread() {
		getActivity().runOnUiThread(new LoadingStateRunnable(this));
	}

	final void retryLoad() {
		// The delay is measured on the handler's looper.
		handler.postDelayed(new RetryLoadRunnable(this), 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Mode 0 is MODE_PRIVATE.
		prefs = getActivity().getSharedPreferences("qd_rcmd", 0);
		RelativeLayout contentView = new RelativeLayout(getActivity());
		contentView.setBackgroundResource(BrowserPreferences.getInstance().nightMode ? R.drawable.dk_bg_applist
				: R.drawable.bg_applist);

		contentView.setOnClickListener(new ContentClickListener(this));
		LinearLayout loadingView = (LinearLayout) View.inflate(getActivity(),
				R.layout.quickdial_recommend_loading, null);
		loadingBar = (ProgressBar) loadingView
				.findViewById(R.id.quickdial_loading_anim);
		emptyText = (TextView) loadingView.findViewById(R.id.quickdial_empty);
		LayoutParams emptyViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		emptyViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.setLayoutParams(emptyViewLp);
		loadingView.setVisibility(View.GONE);

		contentView.addView(loadingView);

		listView = new MxListView(getActivity());

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.qd_divider_color)));
		listView.setDividerHeight(1);

		adapter = new RecommendAdapter(this);
		listView.setAdapter(adapter);

		// The loading view doubles as the list's empty view, so the spinner or empty text shows
		// whenever the adapter has no items.
		listView.setEmptyView(loadingView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		contentView.addView(listView, lp);
		Logger.debug();

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug();

		// Runs after the views exist, so handler messages can reach loadingBar and emptyText. page
		// keeps its value on the same instance, so a rebuilt view resumes from the current page.
		loadPage(page);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listView is null until onCreateView runs.
		if (listView != null && isVisibleToUser) {
			listView.invalidateViews();
		}
		String msg = "setUserVisibleHint isVisibleToUser = " + isVisibleToUser;
		Logger.debug();
	}

	final void loadPage(int page) {
		String msg = "reloadData page =" + page;
		Logger.debug();

		// One file per page. Once a page is cached, it is read from the file here rather than
		// fetched again.
		File cacheFile = new File(cacheDir + page + ".json");
		if (cacheFile.exists()) {
			ThreadManager.getInstance();
			ThreadManager.runTask(new ReadCacheTask(this, cacheFile, page));
		} else {
			// Only the first page shows the loading indicator. Later pages announce themselves
			// through MSG_LOADING_MORE in onScroll.
			if (page == 1) {
				handler.sendEmptyMessage(MSG_SHOW_LOADING);
			}
			fetchPage(page, cacheFile);
		}
	}

	final void fetchPage(final int page, final File cacheFile) {

		// cacheFile is handed to FetchPageTask.
		TaskScheduler.getInstance().execute(new FetchPageTask(this, page, cacheFile));

	}

	final boolean parseResponse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			JSONArray jsonArray = json.getJSONArray("content");
			Message message = handler.obtainMessage(MSG_DATA_LOADED);
			// "nextpage" defaults to true, so only an explicit false stops paging. MSG_DATA_LOADED
			// is sent before MSG_NO_MORE, so the handler receives them in that order.
			boolean hasNextPage = json.optBoolean("nextpage", true);
			message.obj = jsonArray;
			handler.sendMessage(message);
			if (!hasNextPage) {
				handler.sendEmptyMessage(MSG_NO_MORE);
			}

		} catch (JSONException e) {
			// A missing "content" array also lands here. The failure message is sent only while
			// the list is empty; otherwise the rows already shown stay and the caller gets false.
			if (adapter.items.size() == 0) {
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
			e.printStackTrace();
			return false;
		}

		return true;
	}

	static String cachePath(String url) {
		// The file name is the hex MD5 of the URL's bytes in the default charset, appended to
		// iconCachePath with no separator added.
		String md5 = PasswordChecker.md5Hex(url.getBytes());
		return AppConfig.iconCachePath + md5;
	}

	final void loadIcon(final ImageView imageView, final String url,
			final boolean download) {
		ThreadManager.getInstance();
		// The download flag is passed through to LoadIconTask; loadLocalIcon passes false.
		ThreadManager.runTask(new LoadIconTask(this, url, download, imageView));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

		JSONObject json = adapter.getItemJson(position);
		// Only the site URL is percent-decoded. optString returns "" for a missing key.
		String url = Uri.decode(json.optString("url"));
		String logoUrl = json.optString("icon");
		String title = json.optString("appname");

		ThreadManager.getInstance();
		ThreadManager.runQueuedTask(new AddRecommendTask(this, url, title, logoUrl));

		// Loads the tapped row's icon with download enabled, keyed by the site URL rather than
		// logoUrl.
		loadIcon(imageView, url, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		String msg = "onScroll firstVisibleItem =" + firstVisibleItem
				+ ";visibleItemCount=" + visibleItemCount + ";totalItemCount="
				+ totalItemCount + ";mLastFirstVisibleItem="
				+ lastFirstVisible;
		Logger.debug();
		// Callbacks that arrive before any scroll-state change are ignored. These include
		// layout-time calls that would otherwise report the bottom of a short list and load page 2
		// unprompted.
		if (!hasScrolled)
			return;

		// Example: first=5, visible=10, total=15 gives last=15, which is the bottom. With a
		// previous first of 3, the list moved down, so the next page loads.
		final int last = firstVisibleItem + visibleItemCount;
		boolean isScrollup = lastFirstVisible < firstVisibleItem;
		boolean atbottom = last == totalItemCount;
		Logger.debug();
		// isLoadingMore is set here and must be cleared elsewhere before another page can be
		// requested this way.
		if (!isLoadingMore && isScrollup && atbottom) {
			isLoadingMore = true;
			handler.sendEmptyMessage(MSG_LOADING_MORE);
			page++;
			loadPage(page);

		}
		// Updated on every call that gets past the hasScrolled check, whether or not a load
		// started.
		lastFirstVisible = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Set on the first state change and never reset.
		hasScrolled = true;

		String msg = "onScrollStateChanged scrollState=" + scrollState;
		Logger.debug();

	}

}
