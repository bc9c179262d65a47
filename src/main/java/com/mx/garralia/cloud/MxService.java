/*
 * Keeps the push client connected while a login string exists; with none, the service stops itself
 * and asks not to be restarted.
 */
package com.mx.garralia.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.mx.melberio.AccountInfo;
import com.mx.garralia.cloud.push.PushClient;

import org.java_websocket.enums.ReadyState;

/**
 * 后台保持云推送连接 (PushClient)
 */
public class MxService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 未登录时无需连接推送服务
		String loginString = AccountInfo.getLoginString(this);
		if (TextUtils.isEmpty(loginString)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Bind info is refreshed from the login on every start command.
		PushClient client = PushClient.getInstance(getApplicationContext());
		client.setBindInfo(new CloudCredentials(loginString));
		ReadyState state = client.getReadyState();
		// A new client connects and a closed one reconnects; a client in any other state is left
		// alone. START_STICKY asks the system to restart the service if it is killed.
		if (state == ReadyState.NOT_YET_CONNECTED) {
			client.connect();
		} else if (state == ReadyState.CLOSED) {
			client.reconnect();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushClient client = PushClient.getInstance(getApplicationContext());
		// Only an open client is unbound and closed.
		if (client.isOpen()) {
			client.unbind();
			client.close();
		}
		super.onDestroy();
	}
}
