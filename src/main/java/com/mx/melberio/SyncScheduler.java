/*
 * Singleton that registers one shared BroadcastReceiver for each action and keeps a list of
 * action-listener entries. setContext must be called before register.
 */
package com.mx.melberio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;

import com.mx.calnovan.Logger;

public final class SyncScheduler {
	private static SyncScheduler instance = null;
	/**
	 * Holds DispatcherEntry objects; entries that DispatcherEntry.equals treats as duplicates are
	 * kept out.
	 */
	ArrayList entries;
	private Context context;

	private BroadcastReceiver receiver;

	public static SyncScheduler getInstance() {
		if (instance == null) {
			instance = new SyncScheduler();
		}
		return instance;
	}

	public SyncScheduler() {
		entries = new ArrayList();
		receiver = new DispatchReceiver(this);
	}

	public final void register(String action, IntentListener listener) {
		DispatcherEntry entry = new DispatcherEntry(this, listener, action);

		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// The receiver is registered with the context even when the entry is a duplicate and is
		// not added.
		context.registerReceiver(receiver, filter);

		if (!(entries.contains(entry))) {
			entries.add(entry);
		} else
			Logger.warn("BroadcastDispatcher", "You add the duplicate data"
					+ entry.action);
	}

	public final void setContext(Context context) {

		this.context = context;
	}

	/**
	 * Removes every entry holding this listener, compared by identity, whatever its action.
	 */
	public final void unregister(IntentListener listener) {
		for (int i = 0; i < entries.size(); i++) {
			DispatcherEntry localDispatcherEntry = (DispatcherEntry) entries
					.get(i);
			if (localDispatcherEntry.listenerRef.get() == listener) {
				entries.remove(localDispatcherEntry);
				// 删除后下一项移到当前位置
				i--;
			}
		}
	}

}
