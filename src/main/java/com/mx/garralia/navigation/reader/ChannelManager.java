package com.mx.garralia.navigation.reader;

import android.content.Context;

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
			instance = new ChannelManager(context.getApplicationContext());
		}
		return instance;
	}

	/** 通知观察者重新读取已订阅的频道 */
	public void update() {
		setChanged();
		notifyObservers();
	}
}
