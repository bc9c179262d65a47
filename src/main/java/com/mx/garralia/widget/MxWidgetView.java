/*
 * A launcher home-screen widget that combines a search box with a panel showing one news item
 * drawn from a reader data provider. onFinishInflate calls setupView, which finds the child views
 * and inflates the news panel stub only in portrait. onStart then either redisplays an item cached
 * in a static SparseArray keyed by widget id, or posts a load that runs updateView. updateView
 * picks a random row and updates the panel according to the LoadResult it gets back. Receivers
 * registered along the way are collected in mReceivers, and onRemove unregisters them.
 */
package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.launcherex.gowidget.framework.GoWidgetFrame;
import com.mx.calnovan.Logger;
import com.mx.garralia.MxQRcodeCaptureActivity;
import com.mx.garralia.R;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.SearchEngineItem;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.navigation.reader.ReaderConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class MxWidgetView extends GoWidgetFrame implements View.OnClickListener {
	private static final String TAG = "mxwidget";
	/**
	 * Cache lifetime in milliseconds: 1800000 ms is 30 minutes. onStart reuses a cached item only
	 * while the current time is at most mStartTime plus this value.
	 */
	public static final long mIntervalTime = 1800000;
	static long mStartTime = 0;

	/**
	 * Static, so it is shared by every instance in the process and outlives a single view.
	 * updateView adds entries and removes them when a load yields nothing to show.
	 */
	private static SparseArray<WidgetItem> mWidgetArrs = new SparseArray<WidgetItem>();

	Context mContext;
	Handler mHandler;
	Runnable mUpdateRunnable;
	Runnable mInitSearchIconRunnable;
	int mWidgetId;
	private ViewStub mWgtRssStub;
	private ProgressBar mWgtLoading;
	private ImageView mWgtImg;
	private TextView mWgtNumFlag;
	private TextView mWgtTitle;
	private TextView mWgtDescrip;
	RelativeLayout mWgtRssLayout;

	LinearLayout mWgtSearchLayout;
	ImageView mWgtSearchIcon;
	private ImageView mWgtSearchArrow;
	private ImageView mWgtSearchQr;
	EditText mWgtSearchText;

	WidgetItem mItem;

	private ArrayList<BroadcastReceiver> mReceivers;
	private boolean mIsStubInflate;

	/**
	 * Position in SearchEngineManager's engine list. Clicking the icon or arrow advances it with
	 * wraparound, and searchFromWidget and both icon getters read it.
	 */
	private int mCurSearchIndex = 0;

	public MxWidgetView(Context context) {
		this(context, null);
	}

	public MxWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Created once per view, so later removeCallbacks calls cancel the very runnable instances
		// that were posted.
		mHandler = new WidgetHandler(this);
		mUpdateRunnable = new UpdateRunnable(this);
		mInitSearchIconRunnable = new InitSearchIconRunnable(this);
	}

	/**
	 * Reads "gowidget_Id" with -1 as the fallback, but only when the news panel exists. The search
	 * box state is reset to NoLoad on every start.
	 */
	public void onStart(Bundle b){
		if (mIsStubInflate) {
			mWidgetId = b.getInt("gowidget_Id", -1);
			mItem = mWidgetArrs.get(mWidgetId);
			// Reuse needs all three: a cached entry, an unexpired interval and an unchanged
			// channel key. For example, with mStartTime at T, a start at T+20 min reuses the item,
			// while one at T+31 min reloads it.
			if(mItem != null && System.currentTimeMillis() <= mStartTime + mIntervalTime && WidgetDataProvider.getCurrentChannelKey(getContext()).equals(mItem.getChannelKey())){
				inflateDataForRssLayout();
			}else{
				// Removing before posting keeps at most one pending load of this runnable queued.
				removeCallbacks(mUpdateRunnable);
				postDelayed(mUpdateRunnable, 100);
			}
		}
		mCurState = SearchBoxState.NoLoad;
		setupListener();
		if (mIsStubInflate) {
			registerBroadCast();
		}
	}

	public void onPause(int in) {

	}

	public void onResume(int in) {

	}

	public void onDelete(int id) {
		Logger.trace();
	}

	/**
	 * Cancels any pending load and unregisters every receiver that updateView and
	 * registerBroadCast added to mReceivers.
	 */
	public void onRemove(int id) {
		Logger.trace();
		removeCallbacks(mUpdateRunnable);
		Logger.trace();
		if (mReceivers != null) {
			for (BroadcastReceiver r : mReceivers) {
				getContext().unregisterReceiver(r);
			}
		}
	}

	public boolean onApplyTheme(Bundle uri) {
		Logger.trace();
		return false;
	}

	@Override
	protected void onFinishInflate() {
		Logger.trace();
		super.onFinishInflate();
		setupView();
	}

	/**
	 * The null checks make each lookup happen only once. In landscape mIsStubInflate stays false
	 * and the news fields stay null, which is why later code tests mIsStubInflate before touching
	 * them.
	 */
	private void setupView() {
		if (mWgtRssStub == null) {
			mWgtRssStub = (ViewStub) findViewById(R.id.mx_rss_stub);
		}

		if (mWgtSearchLayout == null) {
			mWgtSearchLayout = (LinearLayout) findViewById(R.id.mx_search);
		}
		if (mWgtSearchArrow == null) {
			mWgtSearchArrow = (ImageView) findViewById(R.id.mx_search_arrow);
		}
		if (mWgtSearchIcon == null) {
			mWgtSearchIcon = (ImageView) findViewById(R.id.mx_search_icon);
		}
		if (mWgtSearchText == null) {
			mWgtSearchText = (EditText) findViewById(R.id.mx_search_text);
		}
		if (mWgtSearchQr == null) {
			mWgtSearchQr = (ImageView) findViewById(R.id.mx_gowidget_search_qr);
		}
		
		// The icon setup runs through the view's message queue rather than inline.
		initSearchIcon();

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// A ViewStub can be inflated only once, so this path must not run a second time in
			// portrait.
			mWgtRssStub.inflate();
			mIsStubInflate = true;
		}

		if (mIsStubInflate && mWgtRssLayout == null) {
			mWgtRssLayout = (RelativeLayout) findViewById(R.id.mx_rss_layout);
		}
		if (mIsStubInflate && mWgtLoading == null) {
			mWgtLoading = (ProgressBar) findViewById(R.id.mx_rss_loading);
		}
		if (mIsStubInflate && mWgtImg == null) {
			mWgtImg = (ImageView) findViewById(R.id.mx_rss_img);
		}
		if (mIsStubInflate && mWgtNumFlag == null) {
			mWgtNumFlag = (TextView) findViewById(R.id.mx_unreaded_flag);
		}
		if (mIsStubInflate && mWgtTitle == null) {
			mWgtTitle = (TextView) findViewById(R.id.mx_rss_title);
		}

		if (mIsStubInflate && mWgtDescrip == null) {
			mWgtDescrip = (TextView) findViewById(R.id.mx_rss_description);
		}

	}

	/**
	 * Fills the panel from the cached mItem. It requires mItem to be non-null and the stub views
	 * to have been found.
	 */
	private void inflateDataForRssLayout() {
		mWgtImg.setImageResource(mItem.getIconRes());
		// The unread badge is hidden for 0; otherwise it shows the count, for example 3 becomes
		// "3".
		if (mItem.getNumFlag() == 0) {
			mWgtNumFlag.setVisibility(View.GONE);
		} else {
			mWgtNumFlag.setVisibility(View.VISIBLE);
			mWgtNumFlag.setText("" + mItem.getNumFlag());
		}
		mWgtTitle.setText(mItem.getTitle());
		mWgtDescrip.setText(BrowserUtils.getDisplayName(mContext, mItem.getSource())
				+ " " + String.format(mContext.getString(R.string.mx_rss_update_time), mItem.getUpdateTime()));
		if (mWgtLoading.getVisibility() == View.VISIBLE) {
			mWgtLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Listeners go only to views that are visible at this moment; a view hidden during onStart
	 * gets no click handling.
	 */
	private void setupListener() {
		if (mIsStubInflate) {
			if (mWgtImg != null && mWgtImg.getVisibility() == View.VISIBLE) {
				mWgtImg.setOnClickListener(this);
				mWgtImg.setOnLongClickListener(new WidgetLongClickListener(this));
			}
			if (mWgtNumFlag != null && mWgtNumFlag.getVisibility() == View.VISIBLE) {
				mWgtNumFlag.setOnClickListener(this);
				mWgtNumFlag.setOnLongClickListener(new WidgetLongClickListener(this));
			}

			if (mWgtTitle != null && mWgtTitle.getVisibility() == View.VISIBLE) {
				mWgtTitle.setOnClickListener(this);
				mWgtTitle.setOnLongClickListener(new WidgetLongClickListener(this));
			}

			if (mWgtDescrip != null && mWgtDescrip.getVisibility() == View.VISIBLE) {
				mWgtDescrip.setOnClickListener(this);
				mWgtDescrip.setOnLongClickListener(new WidgetLongClickListener(this));
			}
		}
		if (mWgtSearchIcon != null && mWgtSearchIcon.getVisibility() == View.VISIBLE) {
			mWgtSearchIcon.setOnClickListener(this);
			mWgtSearchIcon.setOnLongClickListener(new WidgetLongClickListener(this));
		}

		if (mWgtSearchArrow != null && mWgtSearchArrow.getVisibility() == View.VISIBLE) {
			mWgtSearchArrow.setOnClickListener(this);
			mWgtSearchArrow.setOnLongClickListener(new WidgetLongClickListener(this));
		}

		if (mWgtSearchText != null && mWgtSearchText.getVisibility() == View.VISIBLE) {
			mWgtSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mWgtSearchText.addTextChangedListener(new SearchTextWatcher(this));
			mWgtSearchText.setOnEditorActionListener(new SearchEditorActionListener(this));
			mWgtSearchText.setOnLongClickListener(new WidgetLongClickListener(this));
		}

		if (mWgtSearchQr != null && mWgtSearchQr.getVisibility() == View.VISIBLE) {
			mWgtSearchQr.setOnClickListener(this);
			mWgtSearchQr.setOnLongClickListener(new WidgetLongClickListener(this));
		}

	}

	/**
	 * Picks a random row from the provider's cursor and hands it to RandomItemPicker, which fills
	 * item and returns the result. An empty cursor yields UN_INIT if the provider holds no data at
	 * all and NON_DATA otherwise; any exception yields UN_INIT.
	 */
	final void updateView(Context context) {
		Logger.trace();
		WidgetItem item = new WidgetItem();
		LoadResult result;
		try {
			Cursor cursor = WidgetDataProvider.queryCursor(context);
			int count = cursor.getCount();
			if (cursor != null && count > 0) {
				Random r = new Random();
				// The position lies in [0, count); with 5 rows it is 0 to 4.
				int pos = r.nextInt(cursor.getCount());
				result = RandomItemPicker.pickRandomItem(context, cursor, count, pos, 0, item);
			} else {
				if (cursor != null) {
					cursor.close();
				}
				if (WidgetDataProvider.getDataCount(context) == 0) {
					result = LoadResult.UN_INIT;
				} else {
					result = LoadResult.NON_DATA;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = LoadResult.UN_INIT;
		}

		// First LoadResult constant: shows the spinner, registers a receiver for the update-view
		// action, broadcasts a request carrying mWidgetId and drops this widget's cached item.
		if (result.ordinal() == 0) {
			if (mWgtLoading.getVisibility() == View.GONE) {
				mWgtLoading.setVisibility(View.VISIBLE);
			}
			// -1 is onStart's fallback when the bundle has no id, so no request is sent without a
			// real widget id.
			if (mWidgetId != -1) {
				UpdateViewReceiver r = new UpdateViewReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.sytadex.go.golauncherex.gowidget.updateview");
				filter.setPriority(Integer.MAX_VALUE);
				context.registerReceiver(r, filter);
				Intent intent = new Intent("com.sytadex.go.launcherex.gowidget");
				intent.putExtra("com.sytadex.go.golauncherex.widgetid", mWidgetId);
				context.sendBroadcast(intent);
				if (mReceivers == null) {
					mReceivers = new ArrayList<BroadcastReceiver>();
				}
				// The receiver is kept here so onRemove can unregister it.
				mReceivers.add(r);
			}
			mItem = null;
			mWidgetArrs.remove(mWidgetId);
		} else if (result.ordinal() == 1) {
			if (mWgtRssLayout.getVisibility() == View.VISIBLE) {
				mWgtRssLayout.setVisibility(View.GONE);
			}
			Logger.trace();
			mItem = null;
			mWidgetArrs.remove(mWidgetId);
		} else if (result.ordinal() == 2) {
			if (mWgtRssLayout.getVisibility() == View.GONE
					&& getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mWgtRssLayout.setVisibility(View.VISIBLE);
			}

			mWgtImg.setImageResource(item.getIconRes());
			if (item.getNumFlag() == 0) {
				mWgtNumFlag.setVisibility(View.GONE);
			} else {
				mWgtNumFlag.setVisibility(View.VISIBLE);
				mWgtNumFlag.setText("" + item.getNumFlag());
			}

			mWgtTitle.setText(item.getTitle());
			mWgtDescrip.setText(BrowserUtils.getDisplayName(context, item.getSource()) + " "
					+ String.format(context.getString(R.string.mx_rss_update_time), item.getUpdateTime()));

			if (mWgtLoading != null) {
				mWgtLoading.setVisibility(View.GONE);
			}
			// An item without a URL is displayed but not cached; mItem and the cache then keep
			// their previous values.
			if (!TextUtils.isEmpty(item.getUrl())) {
				mItem = item;
				mWidgetArrs.put(mWidgetId, mItem);
			}
		}

		invalidate();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_unreaded_flag:
		case R.id.mx_rss_img:
			if (mItem != null && !TextUtils.isEmpty(mItem.getTitle()) && !TextUtils.isEmpty(mItem.getUrl())
					&& WidgetDataProvider.isSubscribed(getContext(), mItem.getUrl())) {
				WidgetDataProvider.markRead(mContext, mItem.getItemId(), mItem.getUrl());
				BrowserUtils.openUrl("mx://news/" + (mItem.getUrl() != null ? mItem.getUrl() : ReaderConfig.DEFAULT_CHANNEL_KEYS[0]), true, mContext);
				mWgtNumFlag.setVisibility(View.GONE);
				if(mItem != null) {
					mItem.setNumFlag(0);
					mWidgetArrs.setValueAt(mWidgetArrs.indexOfKey(mWidgetId), mItem);
				}
				clearEditTextFocus();
			}
			break;
		case R.id.mx_rss_title:
		case R.id.mx_rss_description:
			if (mItem != null && !TextUtils.isEmpty(mItem.getTitle()) && !TextUtils.isEmpty(mItem.getUrl())) {
				if (WidgetDataProvider.isSubscribed(getContext(), mItem.getUrl())) {
					// Finds this item's row position among the rows for its URL so openItem can
					// start there. pos stays 0 if the cursor is null or no row matches.
					Cursor cursor = WidgetDataProvider.queryByUrl(mContext, mItem.getUrl());
					int pos = 0;
					if (cursor != null) {
						boolean notFound = true;
						while (notFound && cursor.moveToNext()) {
							int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
							if (itemId == mItem.getItemId()) {
								pos = cursor.getPosition();
								notFound = false;
							}
						}
						cursor.close();
					}
					WidgetDataProvider.markRead(mContext, mItem.getItemId(), mItem.getUrl());
					BrowserUtils.openItem(mContext, mItem.getItemId(), mItem.getUrl(), pos);
				}
				clearEditTextFocus();
				mWgtNumFlag.setVisibility(View.GONE);
				if(mItem != null) {
					mItem.setNumFlag(0);
					mWidgetArrs.setValueAt(mWidgetArrs.indexOfKey(mWidgetId), mItem);
				}
			}
			break;
		case R.id.mx_search_icon:
		case R.id.mx_search_arrow:
			// With no engines it shows a toast and leaves the index alone. Otherwise the index
			// cycles, for example 0→1→2→0 with three engines.
			if (SearchEngineManager.getInstance().getEngines().size() == 0) {
				Toast.makeText(mContext, R.string.mx_search_engine_none, Toast.LENGTH_SHORT).show();
				return;
			}
			mCurSearchIndex++;
			if (mCurSearchIndex >= SearchEngineManager.getInstance().getEngines().size()) {
				mCurSearchIndex = 0;
			}

			mWgtSearchIcon.setImageDrawable(getEngineIconForGoWidget());
			String msg = "curSearchIconIndex:" + mCurSearchIndex + ";\ncount:"
					+ SearchEngineManager.getInstance().getEngines().size()
					+ ";\n content:" + ((SearchEngineItem) SearchEngineManager.getInstance().getEngines().get(mCurSearchIndex)).getUrlTemplate();
			Logger.trace();
			Logger.trace();
			break;
		case R.id.mx_gowidget_search_qr:
			// The QR button has two roles. In NoLoad state it launches the QR scanner, with
			// FLAG_ACTIVITY_NEW_TASK because mContext need not be an Activity. In any other state
			// it submits the typed text.
			if (getEditState() == SearchBoxState.NoLoad) {
				Logger.trace();
				Intent qrIntent = new Intent(mContext, MxQRcodeCaptureActivity.class);
				qrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(qrIntent);
			} else {
				Logger.trace();
				String input = mWgtSearchText.getEditableText().toString();
				searchFromWidget(input);
			}
			clearEditTextFocus();
			break;
		}
	}

	private void initSearchIcon() {
		removeCallbacks(mInitSearchIconRunnable);
		post(mInitSearchIconRunnable);
	}

	/**
	 * Registers one receiver for three reader actions at maximum priority and tracks it for
	 * onRemove.
	 */
	private void registerBroadCast() {
		ReaderChangeReceiver r = new ReaderChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytadex.go.golauncherex.gowidget.reader.change");
		filter.addAction("com.sytadex.go.golauncherex.gowidget.channel.loaded");
		filter.addAction("com.sytadex.go.golauncherex.gowidget.reader.updated");
		filter.setPriority(Integer.MAX_VALUE);
		getContext().registerReceiver(r, filter);
		if (mReceivers == null) {
			mReceivers = new ArrayList<BroadcastReceiver>();
		}
		mReceivers.add(r);
	}

	private SearchBoxState mCurState;

	/**
	 * Swaps the QR button image, and only when the state actually changes: the first constant
	 * shows qr_search and the second shows the go button.
	 */
	final void updateEditTextState(SearchBoxState state) {
		if (state != mCurState){
			switch (state.ordinal()) {
			case 0:
				mWgtSearchQr.setImageResource(R.drawable.qr_search);
				mCurState = state;
				break;
			case 1:
				mWgtSearchQr.setImageResource(R.drawable.mx_goto_bt);
				mCurState = state;
			}
		}
	}

	/**
	 * URL-encodes the input as UTF-8, treating null as "". On any exception it falls back to the
	 * raw text. Every "%s" in the current engine's template is then replaced, so "a b" becomes
	 * "q=a+b" for a template ending "q=%s". The URL is opened and the box cleared.
	 */
	final void searchFromWidget(String input) {
		String keyword;
		try {
			keyword = input == null ? "" : input;
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			keyword = input == null ? "" : input;
			e.printStackTrace();
		} catch (Exception e) {
			keyword = input == null ? "" : input;
			e.printStackTrace();
		}
		if (SearchEngineManager.getInstance().getEngines().size() == 0) {
			Toast.makeText(mContext, R.string.mx_search_engine_none, Toast.LENGTH_SHORT).show();
			return;
		}
		String url = ((SearchEngineItem) SearchEngineManager.getInstance().getEngines().get(mCurSearchIndex)).getUrlTemplate();
		url = url.replace("%s", keyword);
		BrowserUtils.openUrl(url, false, mContext);
		mWgtSearchText.setText(null);
	}

	public Drawable getEngineIconForGoWidget() {
		return ((SearchEngineItem) SearchEngineManager.getInstance().getEngines().get(mCurSearchIndex)).getIcon();
	}

	/**
	 * Returns the next engine's icon, wrapping to 0; with two engines and index 1, that is engine
	 * 0's icon.
	 */
	public Drawable getPreEngineIconForGoWidget() {
		int preSearchIconIndex = mCurSearchIndex + 1;
		if (preSearchIconIndex >= SearchEngineManager.getInstance().getEngines().size()) {
			preSearchIconIndex = 0;
		}
		String msg = "" + preSearchIconIndex;
		Logger.trace();
		return ((SearchEngineItem) SearchEngineManager.getInstance().getEngines().get(preSearchIconIndex)).getIcon();
	}

	private SearchBoxState getEditState() {
		return mCurState;
	}

	/**
	 * Hides the keyboard only when the input method manager reports it is active.
	 */
	final void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
		if (imm.isActive())
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	/**
	 * Moves focus off the EditText by making the search layout focusable and giving it focus.
	 */
	private void clearEditTextFocus() {
		mWgtSearchLayout.setFocusable(true);
		mWgtSearchLayout.setFocusableInTouchMode(true);
		mWgtSearchLayout.requestFocus();
	}

}
