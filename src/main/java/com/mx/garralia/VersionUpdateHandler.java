/*
 * Delivers the version-update intent when message 100 arrives on the looper given at construction.
 * ServerConfigHandler posts that message on the main looper with a 5000 ms delay.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.braretro.BroadcastManager;

final class VersionUpdateHandler extends Handler{
		final ServerConfigHandler owner;
		final Intent intent;

		VersionUpdateHandler(ServerConfigHandler owner, Looper looper, Intent intent){
			super(looper);
			this.owner = owner;
			this.intent = intent;
		}

		@Override
		public final void handleMessage(Message msg){
			switch (msg.what) {
			// Only message 100 broadcasts; the owner reference is kept but not read here.
			case 100:
				BroadcastManager.getInstance().broadcast(intent);
				break;
			}
		}
	}
