package com.mx.garralia;

import android.content.Intent;

import com.mx.braretro.BroadcastManager;

/**
 * Hands an application event (AppConfig.EVENT_*) to the receivers of BroadcastManager
 * as the intent "com.mx.garralia.EVENT" (extras: event, flag, data).
 */
public final class EventDispatcher {
	private static EventDispatcher instance = null;

	public static EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	public final void dispatch(int event, boolean flag, Object data) {
		Intent intent = new Intent("com.mx.garralia.EVENT");
		intent.putExtra("event", event);
		intent.putExtra("flag", flag);
		intent.putExtra("data", data == null ? null : data.toString());
		BroadcastManager.getInstance().broadcast(intent);
	}
}
