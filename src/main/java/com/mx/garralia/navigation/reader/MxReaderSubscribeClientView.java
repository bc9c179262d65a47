/*
 * Lets the user subscribe to and unsubscribe from reader channels through two lists: top-level
 * sections (children of "0") and the channels of the selected section, with that section's title
 * as a header. channelItems maps ids to ChannelInfo rows, with sub-sections stored under their
 * parent's id, and is handed to the ChannelAdapter. Each change is written to NewsDatabase at once
 * and also collected in changedItems_Deprecated as an id for an addition or "-id" for a removal.
 * onDeActive broadcasts that list as "subscribeList", the format
 * MxReaderQuickdialClientView.onReceiveAction reads, and every unsubscribe also broadcasts its id
 * right away.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.calnovan.Logger;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 频道编辑界面
 * 
 */
public class MxReaderSubscribeClientView extends MxBrowserClientView implements ActionReceiver {
	/**
	 * 分区列表
	 */
	private ListView sectionList;
	/**
	 * 频道列表
	 */
	private ListView channelList;
	/**
	 * 频道选择列表头View
	 */
	private TextView titleView;

	/**
	 * 频道编辑列表Adapter
	 */
	ChannelAdapter channelAdapter;
	/**
	 * 当前编辑界面下频道状态变更列表
	 */
	private ArrayList<String> changedItems_Deprecated;
	/**
	 * Filled only in afterActive; sub-section rows are keyed by parent id, so one entry per parent
	 * survives.
	 */
	HashMap<String, ChannelInfo> channelItems = new HashMap<String, ChannelInfo>();

	/**
	 * onReceiveAction is empty, so the broadcasts registered here cause no action in this view.
	 */
	public MxReaderSubscribeClientView(MxActivity<?> context, BrowserTabCallback browser, int id) {
		super(context, browser, id);
		registerReceivers();
		initViews();
	}

	public MxReaderSubscribeClientView(MxActivity<?> context, BrowserTabCallback browser) {
		super(context, browser);
		registerReceivers();
		initViews();
	}

	/**
	 * The lists are built in the constructor, so the URL is ignored.
	 */
	@Override
	protected void doLoadUrl(String v) {

	}

	/**
	 * 注册广播监听
	 */
	private void registerReceivers() {
		BroadcastManager
				.getInstance()
				.register("com.sytadex.go.golauncherex.gowidget.reader.updated", this);
		BroadcastManager.getInstance().register("com.mx.action.skin.changed", this);
	}

	/**
	 * 获取标题,本页标题固定
	 */
	@Override
	public String getTitle() {
		return getContext().getString(R.string.reader_subscribe_view_title);
	}
	
	private void initViews(){
		View.inflate(getActivity(), R.layout.news_channel_subscribe, this);
		sectionList = (ListView) findViewById(R.id.news_sections);
		channelList = (ListView) findViewById(R.id.news_channel);
		titleView = new TextView(getContext());
		titleView.setBackgroundResource(R.drawable.mx_news_channel_title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTextColor(Color.parseColor("#a3a3a3"));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		// The false flag makes the header row not selectable.
		channelList.addHeaderView(titleView, null, false);// 添加频道列表头部view
		changedItems_Deprecated = new ArrayList<String>();

		// 分区列表
		Cursor sectionCursor = NewsDatabase.queryChildren("0", true);
		// The first section is shown at first and scrolled to the top; its cursor stays open for
		// SectionAdapter and is closed in destory.
		if (sectionCursor.moveToFirst()) {
			sectionList.setVisibility(View.VISIBLE);
			channelList.setVisibility(View.VISIBLE);
			SectionAdapter sectionAdapter = new SectionAdapter(this,
					getContext(), sectionCursor);
			sectionList.setAdapter(sectionAdapter);
			showChannelList(
					sectionCursor.getString(sectionCursor
							.getColumnIndex("section_id")),
					true);
		} else {
			// With no sections the cursor is closed at once and both lists are hidden.
			sectionCursor.close();
			sectionList.setVisibility(View.GONE);
			channelList.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterActive() {
		super.afterActive();

		Logger.verbose();
		// 清空修改列表
		if (changedItems_Deprecated.size() > 0) {
			changedItems_Deprecated.clear();
		}
		if (channelAdapter != null) {
			channelItems.clear();
			Cursor cursor = NewsDatabase.queryChannels();
			int parentIndex = cursor.getColumnIndex("parent_id");
			int sectionIndex = cursor.getColumnIndex("section_id");
			int titleIndex = cursor.getColumnIndex("title");
			int idIndex = cursor.getColumnIndex("status");
			try {
				while (cursor.moveToNext()) {
					String sectionId = cursor.getString(sectionIndex);
					int status = cursor.getInt(idIndex);
					String parentId = cursor.getString(parentIndex);
					ChannelInfo item = new ChannelInfo();
					item.sectionId = sectionId;
					item.title = cursor.getString(titleIndex);
					item.status = status;
					// A later sub-section with the same parent replaces the earlier one, and a
					// sub-section without a parent id is skipped.
					if (SectionUtils.isSubSection(sectionId)) {
						if (!TextUtils.isEmpty(parentId)) {
							channelItems.put(parentId, item);
						}
					} else {
						channelItems.put(sectionId, item);
					}
				}
			} catch (Exception e) {
				String logInfo = e.getMessage() + "";
				Logger.error();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			channelAdapter.setChannelItems(channelItems);
			// Rebinds the section currently shown without scrolling back to the top.
			showChannelList(channelAdapter.getParentId(), false);
		}
	}

	@Override
	public void onActive() {
		super.onActive();
		Logger.verbose();
	}

	@Override
	public void onDeActive() {
		super.onDeActive();
		// Nothing is broadcast when no change is pending.
		if (changedItems_Deprecated.size() > 0) {
			Intent intent = new Intent(
					"com.sytadex.go.golauncherex.gowidget.reader.subscribe");
			String[] deletedChannels = new String[changedItems_Deprecated.size()];
			changedItems_Deprecated.toArray(deletedChannels);
			intent.putExtra(
					"subscribeList",
					deletedChannels);
			BroadcastManager.getInstance().broadcast(intent);
		}
		Logger.verbose();
	}

	/**
	 * 显示频道列表
	 * 
	 * @param sectionId
	 *            选中分区的id
	 * @param force
	 *            是否滚动到列表顶部
	 */
	final void showChannelList(String sectionId, boolean force) {
		String logInfo = "showChannelList parentID=" + sectionId
				+ "; moveToFirst =" + force;
		Logger.debug();
		// 显示频道列表
		Cursor cursor = NewsDatabase.queryChildren(sectionId, true);
		// The first call creates the adapter and click listener; later calls only switch the
		// parent id and cursor.
		if (channelAdapter == null) {
			channelAdapter = new ChannelAdapter(getContext(), cursor,
					sectionId);
			channelAdapter.setChannelItems(channelItems);
			channelList.setAdapter(channelAdapter);
			channelList.setOnItemClickListener(new ChannelClickListener(this));
		} else {
			channelAdapter.setParentId(sectionId);
			channelAdapter.changeCursor(cursor);
		}

		Cursor sectionCursor = NewsDatabase.querySectionById(sectionId, true);
		if (sectionCursor != null && sectionCursor.moveToFirst()) {
			String sectionName = sectionCursor.getString(cursor
					.getColumnIndex("title"));
			titleView.setText(sectionName);
			sectionCursor.close();
		}
		if (force) {
			channelList.setSelection(0);
		}
	}

	/**
	 * 添加订阅
	 * 
	 * @param item
	 */
	protected final void subscribeChannel(final ChannelInfo item) {
		// Only an unsubscribed row (status 0) is written and recorded; the success toast is shown
		// either way.
		if (item.status == 0) {
			NewsDatabase.subscribe(item.sectionId);
			changedItems_Deprecated.add(item.sectionId);
		}

		String logInfo = String.format(getResources().getString(
				R.string.reader_subscribe_success), item.title);
		Toast.makeText(getContext(), logInfo, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退订处理
	 * 
	 * @param item
	 */
	protected final void unsubscribeChannel(final ChannelInfo item) {
		if (item.status == 1) {
			// An id still pending as an addition cancels out instead of adding a "-id" removal, so
			// the two changes leave nothing to broadcast for it.
			if (changedItems_Deprecated.size() > 0
					&& changedItems_Deprecated.contains(item.sectionId)) {
				changedItems_Deprecated.remove(item.sectionId);
			} else {
				changedItems_Deprecated.add("-" + item.sectionId);
			}
			NewsDatabase.unsubscribe(item.sectionId);
		}

		String logInfo = String.format(
				getResources().getString(R.string.reader_unsubscribe_success),
				item.title);
		Toast.makeText(getContext(), logInfo, Toast.LENGTH_SHORT).show();
		// 发送退订广播
		Intent intent = new Intent(
				"com.sytadex.go.golauncherex.gowidget.reader.updated");
		intent.putExtra("deletingSubChannel",
				item.sectionId);
		BroadcastManager.getInstance().broadcast(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean restore(Bundle bundle) {
		// Always false; this view keeps no restorable state.
		return false;
	}
	
	@Override
	public void onReceiveAction(Context context, Intent intent) {
	}
	
	@Override
	public void destory() {
		// Closes the cursors both adapters hold before the base teardown.
		if(channelAdapter != null)
		{
			channelAdapter.getCursor().close();
		}
		if(sectionList != null)
		{
			SectionAdapter sa = (SectionAdapter)sectionList.getAdapter();
			if(sa != null)
			{
				sa.getCursor().close();
			}
		}
		super.destory();
	}
}
