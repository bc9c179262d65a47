/*
 * Process-wide Observable for reader channels. getInstance keeps one instance tied to the
 * application context, update notifies observers such as ChannelObserver, and startOfflineDownload
 * fetches top items for every subscribed channel.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;

import java.util.Observable;

/**
 * 频道管理：频道列表变化时通知观察者（阅读器拨号页）
 */
public final class ChannelManager extends Observable {

	private static ChannelManager instance;
	final Context context;

	private ChannelManager(Context context) {
		this.context = context;
	}

	public static synchronized ChannelManager getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context rather than the caller's means the singleton does
			// not hold on to an activity.
			instance = new ChannelManager(context.getApplicationContext());
		}
		return instance;
	}

	/** 离线下载：取回每个已订阅频道的头条（在后台线程调用） */
	public void startOfflineDownload() {
		Cursor c = NewsDatabase.queryChannels();
		try {
			while (c.moveToNext()) {
				if (c.getInt(c.getColumnIndexOrThrow("status")) == 1) {
					NewsDataHelper.fetch(context, c.getString(c.getColumnIndexOrThrow("section_id")), "top",
							ReaderConfig.getTopCount());
				}
			}
		} finally {
			c.close();
		}
	}

	/** 通知观察者重新读取已订阅的频道 */
	public void update() {
		// setChanged is needed first; without it, notifyObservers does nothing.
		setChanged();
		notifyObservers();
	}
}
