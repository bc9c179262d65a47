/*
 * Pairs an action string with a weakly held ActionReceiver, so a registration alone never keeps
 * the receiver reachable.
 */
package com.mx.braretro;

import java.lang.ref.WeakReference;

final class ListenerEntry {
    final BroadcastManager manager;
    WeakReference listener;
    String action;

    public ListenerEntry(BroadcastManager broadcastmanager,
                         ActionReceiver actionreceiver, String s) {
        manager = broadcastmanager;
        listener = null;
        action = null;
        listener = new WeakReference(actionreceiver);
        action = s;
    }

    /**
     * Two entries are equal when their actions match and both references point to the same
     * receiver. Two entries with equal actions whose receivers were both collected also compare
     * equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof ListenerEntry)) {
            ListenerEntry listenerentry = (ListenerEntry) obj;
            if (action.equals(listenerentry.action)
                    && listener.get() == listenerentry.listener.get())
                return true;
        }
        return false;
    }
}
