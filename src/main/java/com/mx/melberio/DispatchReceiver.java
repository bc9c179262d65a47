/*
 * Receives broadcasts for a SyncScheduler and calls every registered listener whose action equals
 * the broadcast's action. Entries hold listeners through references, so a cleared reference is
 * skipped but stays in the list.
 */
package com.mx.melberio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把收到的广播分发给SyncScheduler中登记了该action的监听者
 */
final class DispatchReceiver extends BroadcastReceiver {
	final SyncScheduler owner;

	DispatchReceiver(SyncScheduler syncScheduler) {
		owner = syncScheduler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		for (int i = 0; i < owner.entries.size(); i++) {
			DispatcherEntry entry = (DispatcherEntry) owner.entries.get(i);
			IntentListener listener = (IntentListener) entry.listenerRef.get();
			// Calling equals on the entry's action lets an intent with a null action simply match
			// nothing.
			if (listener != null && entry.action.equals(action)) {
				listener.onIntentReceived(intent);
			}
		}
	}
}
