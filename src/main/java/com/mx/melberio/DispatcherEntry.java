/*
 * Pairs a broadcast action with a weakly held IntentListener for SyncScheduler's entry list, so
 * registering does not keep the listener alive.
 */
package com.mx.melberio;

import java.lang.ref.WeakReference;

final class DispatcherEntry {
	WeakReference listenerRef = null;
	String action = null;
	final SyncScheduler owner;

	public DispatcherEntry(SyncScheduler syncScheduler, IntentListener listener, String action) {
		this.owner = syncScheduler;
		this.listenerRef = new WeakReference(listener);
		this.action = action;
	}	

	@Override
	public final boolean equals(Object obj) {
		boolean bool = false;
		if ((obj == null) || (!(obj instanceof DispatcherEntry)))
			return bool;

		DispatcherEntry localDispatcherEntry = (DispatcherEntry) obj;
		// Listeners are compared by identity. Once both are collected, entries with equal actions
		// compare equal.
		if ((this.action.equals(localDispatcherEntry.action))
				&& (this.listenerRef.get() == localDispatcherEntry.listenerRef
						.get()))
			bool = true;
		return bool;
	}
	
}
