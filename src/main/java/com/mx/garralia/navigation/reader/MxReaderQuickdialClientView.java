/*
 * Shows the reader's subscribed channels as quick-dial items and keeps them in step with the
 * database and with broadcasts. Its caches are static, so all instances share them: itemCache maps
 * section ids to items, subscribedIds lists the subscribed ids, and iconResIds maps ids to bundled
 * drawables. loadItem reads a section row, updates or creates the cached item and sends
 * ODER_CHANGED_MESSAGE to the IconHandler so the view is redrawn; createItem builds a detached
 * item with a bundled icon. Subscribe broadcasts carry ids, where a leading "-" removes the id and
 * a bare id adds it; additions are queued as top-of-list fetches for SubscribeUpdateTask. Editing,
 * skin, key and configuration events adjust the background, the channel list and the popup.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.mx.calnovan.Logger;
import com.mx.garralia.R;
import com.mx.garralia.navigation.MxBrowserHomeChildView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.ReaderStats;
import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 快速拨号View，阅读器分区下有子标签时，为该界面展示子标签
 * 
 */
public class MxReaderQuickdialClientView extends MxBrowserHomeChildView
		implements ActionReceiver {

	QuickdialAdapter quickdialAdapter;
	/**
	 * Every redraw and update in this class goes through this handler, either at once or after a
	 * delay.
	 */
	Handler handler = new IconHandler(this);

	/**
	 * 刷新视图的消息
	 */
	static final int ODER_CHANGED_MESSAGE = 1;

	/**
	 * 编辑状态变化后延时发送的消息
	 */
	static final int ICON_CHANGED_MESSAGE = 3;

	/**
	 * 频道列表更新的消息
	 */
	static final int CHANNEL_UPDATE = 4;

	/**
	 * 延时发送消息的间隔(毫秒)
	 */
	static final int UPDATE_INTERVAL = 1000;

	QuickdialListener listener;
	/**
	 * Static, so these caches outlive a single view and are shared by all instances; only
	 * subscribedIds is wrapped for synchronized access.
	 */
	static HashMap<String, QuickdialItem> itemCache = new HashMap<String, QuickdialItem>();
	static List<String> subscribedIds = Collections.synchronizedList(new ArrayList<String>());
	static HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();

	public MxReaderQuickdialClientView(Context context) {
		super(context);
		init();
		registerReceivers();
	}

	public MxReaderQuickdialClientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		registerReceivers();
	}

	/**
	 * Icon loading starts on its own thread before the listeners, the ChannelManager observer and
	 * the adapter are set up.
	 */
	private void init() {
		loadIcons();
		setClickListener(new QuickdialClickListener(this));

		setOnItemClickListener(new QuickdialItemClickListener(this));

		ChannelManager.getInstance(getContext()).addObserver(new ChannelObserver(this));

		quickdialAdapter = new QuickdialAdapter(this);
		setAdapter(quickdialAdapter);
		applySkinBackground();

		Logger.verbose();
	}

	public final void setListener(QuickdialListener listener) {
		this.listener = listener;
	}

	final void loadIcons() {
		// Each call starts a new plain thread for IconLoadTask.
		new Thread(new IconLoadTask(this)).start();
	}

	/**
	 * 从数据库读取频道信息并更新缓存中的拨号项
	 */
	void loadItem(String sectionId) {
		long startTime = System.currentTimeMillis();
		Cursor cursor = NewsDatabase.querySection(sectionId);
		if (cursor != null && cursor.moveToFirst()) {
			byte[] iconData = cursor.getBlob(cursor.getColumnIndex("show_img"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
			String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));
			int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
			QuickdialItem item = new QuickdialItem(this, sectionId);
			// An already subscribed id keeps its cached item, so its current icon can be kept as
			// oldIcon when new data arrives.
			if (subscribedIds.contains(sectionId)) {
				if (itemCache.get(sectionId) != null) {
					item = itemCache.get(sectionId);
				}
				item.iconData = iconData;
				item.title = title;
				item.showTitle = showTitle;
				// 图标数据变化时保留旧图标并标记图标已改变
				if (iconData != null && item.iconSize != iconData.length) {
					if (item.icon != null) {
						item.oldIcon = (BitmapDrawable) item.icon.mutate();
					}
					item.iconChanged = true;
					item.iconSize = iconData.length;
				}
				item.parentId = parentId;
			} else {
				// An id seen for the first time is always marked iconChanged and added to
				// subscribedIds.
				item.iconData = iconData;
				item.title = title;
				item.showTitle = showTitle;
				if (iconData != null) {
					item.iconSize = iconData.length;
				}
				item.parentId = parentId;
				item.iconChanged = true;
				subscribedIds.add(sectionId);
			}
			// The icon is decoded again whenever a size is known, whether or not it changed.
			if (item.iconSize != 0) {
				item.icon = BrowserUtils.decodeDrawable(item.iconData);
			}
			item.unreadCount = unreadCount;
			item.position = position;
			itemCache.put(sectionId, item);
		}
		if (cursor != null) {
			cursor.close();
		}
		// The redraw message is sent even when no section row was found.
		handler.sendEmptyMessage(ODER_CHANGED_MESSAGE);
		String logInfo = "load icon cost time(ms)=" + (System.currentTimeMillis() - startTime);
		Logger.info();
	}

	/**
	 * 根据频道信息创建拨号项，子频道使用自身图标，其余使用父分区图标
	 */
	QuickdialItem createItem(String sectionId) {
		// Touches none of the static caches; with no matching row the item carries only its id,
		// and icons resolve only after loadIconResIds has filled iconResIds.
		QuickdialItem item = new QuickdialItem(this, sectionId);
		Cursor cursor = NewsDatabase.querySection(sectionId);
		if (cursor.moveToFirst()) {
			String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			// A sub-section uses the icon mapped to its own id, and any other section uses its
			// parent's icon.
			if (SectionUtils.isSubSection(sectionId)) {
				item.icon = getIconDrawable(sectionId);
			} else {
				item.icon = getIconDrawable(parentId);
			}
			item.parentId = parentId;
			item.position = position;
			item.title = title;
		}
		cursor.close();
		return item;
	}

	/**
	 * 建立频道ID到图标资源ID的映射
	 */
	void loadIconResIds() {
		// sectionIds and sectionIcons are parallel arrays read at the same index; getIdentifier
		// returns 0 for an unknown name, which getIconDrawable treats as no icon.
		for (int i = 0; i < ReaderConfig.sectionIds.length; i++) {
			iconResIds.put(ReaderConfig.sectionIds[i],
					getContext().getResources()
					.getIdentifier(ReaderConfig.sectionIcons[i], "drawable", getContext().getPackageName()));
		}
		iconResIds.put("reader_bookmark",
				getContext().getResources()
				.getIdentifier("rss_bookmark", "drawable", getContext().getPackageName()));
		// For top-level sections (children of "0"), the icon_url column holds a drawable name, not
		// a URL.
		Cursor cursor = NewsDatabase.queryChildren("0", false);
		while (cursor.moveToNext()) {
			String sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
			String iconName = cursor.getString(cursor.getColumnIndex("icon_url"));
			iconResIds.put(sectionId,
					getContext().getResources()
					.getIdentifier(iconName, "drawable", getContext().getPackageName()));
		}
		cursor.close();
	}

	private BitmapDrawable getIconDrawable(String id) {
		String logInfo = "parentId=" + id + ",flag="
				+ String.valueOf(iconResIds.get(id));
		Logger.verbose();

		if (id != null) {
			Integer resId = iconResIds.get(id);
			// A missing or zero resource id gives null, so the caller's item has no icon.
			if (resId != null && resId != 0) {
				return (BitmapDrawable) getResources().getDrawable(resId);
			}
		}

		return null;
	}

	/**
	 * 注册广播监听，在有快速拨号更新及皮肤改变时获得响应
	 */
	private void registerReceivers() {
		BroadcastManager.getInstance().register("com.mx.action.skin.changed", this);
		BroadcastManager.getInstance()
				.register("com.sytadex.go.golauncherex.gowidget.reader.subscribe", this);
		BroadcastManager.getInstance().register("com.mx.garralia.user.quickdial.updated", this);
	}

	@Override
	public final void endEditing() {
		super.endEditing();
		dismissIfShowing();
		Logger.verbose();
	}

	@Override
	public final void beginEditing() {
		super.beginEditing();
		// Entering edit mode refreshes the channel data and redraws at once.
		ChannelManager.getInstance(getContext()).update();
		PageViewTracker.getInstance().trackView("client_view_channel_list");
		handler.sendEmptyMessage(ODER_CHANGED_MESSAGE);

		Logger.verbose();
	}

	@Override
	public final void startEditing() {
		Logger.verbose();
		// CHANNEL_UPDATE is sent after UPDATE_INTERVAL, 1000 ms.
		handler.sendEmptyMessageDelayed(CHANNEL_UPDATE, UPDATE_INTERVAL);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		String logInfo = "onReceiveAction action=" + action;
		Logger.debug();
		if ("com.mx.action.skin.changed".equals(action)) {
			applySkinBackground();
		} else if (action.equals("com.sytadex.go.golauncherex.gowidget.reader.subscribe")) {
			String[] deletedIds = intent
					.getStringArrayExtra("subscribeList");
			// Entries follow the format MxReaderSubscribeClientView.onDeActive sends; e.g. {"-12",
			// "34"} removes "12" from subscribedIds and adds "34" and queues it for fetching.
			if (deletedIds.length > 0) {
				List<SubscribeEntry> entries = Collections.synchronizedList(new ArrayList<SubscribeEntry>());
				for (int i = 0; i < deletedIds.length; i++) {
					String deletedId = deletedIds[i];
					if (deletedId.startsWith("-")) {// 删除
						// Strips the "-" marker to get the section id.
						String sectionId = deletedId.substring(1);
						for (int j = 0; j < subscribedIds.size(); j++) {
							String tmp = subscribedIds.get(j);
							logInfo = "tmp=" + tmp + ",sectionId=" + sectionId;
							Logger.verbose();
							if (subscribedIds.get(j).equals(sectionId)) {
								subscribedIds.remove(j);
							}
						}
					} else {// 新增
						// 此处仅新增到拨号列表
						int max = ReaderConfig.getTopCount();
						SubscribeEntry entry = new SubscribeEntry();
						entry.category = 0;
						entry.count = max;
						entry.sectionId = deletedIds[i];
						entry.direction = "top";
						entry.forceRefresh = true;
						if (!subscribedIds.contains(entry.sectionId)) {
							subscribedIds.add(entry.sectionId);
						}
						entries.add(entry);
					}
				}
				// ReaderStats receives the same shared list object, not a copy.
				ReaderStats.subscribedIds = subscribedIds;
				handler.sendEmptyMessage(ODER_CHANGED_MESSAGE);
				// The task runs even when every entry was a removal, in which case entries is
				// empty.
				TaskScheduler.getInstance().execute(
						new SubscribeUpdateTask(MxReaderQuickdialClientView.this,
								entries));
			}
		} else if ("com.mx.garralia.user.quickdial.updated".equals(action)) {
			// Only quick-dial updates of type "rss" concern this view.
			if ("rss".equals(intent
					.getStringExtra("type"))) {
				handler.sendEmptyMessage(CHANNEL_UPDATE);
			}
		}
	}

	private void applySkinBackground() {
		// Night mode uses the app's own drawable, while day mode resolves the drawable through
		// SkinManager so the active skin supplies it.
		if (BrowserPreferences.getInstance().nightMode) {
			BrowserUtils.setBackground(getResources(),
					R.drawable.mx_reader_quickdial_view_bg_night, this);
		} else {
			BrowserUtils.setBackground(SkinManager.getInstance().getResources(),
					SkinManager.getInstance().getDrawableId(R.drawable.mx_reader_quickdial_view_bg_day), this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dismissIfShowing();
	}

	@Override
	public final void onEditingChanged() {
		super.onEditingChanged();
		Logger.info();

		// Icon changes are applied one second after the editing state changes.
		handler.sendEmptyMessageDelayed(ICON_CHANGED_MESSAGE, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup and consumes the key; Menu closes it but still passes the key
		// on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isPopupShowing()) {
				dismissIfShowing();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismissIfShowing();
		}

		return super.onKeyDown(keyCode, event);
	}

	final void dismissIfShowing() {
		if (isPopupShowing()) {
			dismissPopup();
		}
	}

	@Override
	public final boolean isPositionEnabled(int id) {
		String logInfo = "handle command id :" + id;
		Logger.debug();
		dismissIfShowing();
		return false;
	}

}
