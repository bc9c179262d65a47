/*
 * Sends each broadcast to the BroadcastManager's registered entries whose action matches. Along
 * the way it drops entries whose weakly held receiver has been garbage collected.
 */
package com.mx.braretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActionReceiver2 extends BroadcastReceiver {
    final BroadcastManager manager;

    ActionReceiver2(BroadcastManager broadcastmanager) {
        super();
        manager = broadcastmanager;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {

        String action = intent.getAction();
        int i = 0;
        // The index moves on only when the current entry stays. After a removal, the next entry
        // has shifted into slot i, so the loop reads that same index again.
        while (i < manager.receivers.size()) {
            ListenerEntry listenerentry = (ListenerEntry) manager.
                    receivers.get(i);
            if (listenerentry.listener.get() == null) {
                manager.receivers.remove(i);
                continue;
            }
            if (listenerentry.action.equals(action)) {
                try {
                    String resName = intent.getStringExtra("resource");
                    String s3 = resName + "listener: " + listenerentry.listener.get();
                    ((ActionReceiver) listenerentry.listener.get())
                            .onReceiveAction(ctx, intent);
                } catch (NullPointerException nullpointerexception) {
                    // A NullPointerException here also drops the entry. It can come from a
                    // receiver cleared after the check above, or be thrown inside the callback.
                    manager.receivers.remove(i);
                    continue;
                }
            }
            i++;
        }
    }
}
