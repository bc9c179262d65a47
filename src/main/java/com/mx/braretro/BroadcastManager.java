/*
 * Process-wide singleton that fans system broadcasts out to ActionReceiver listeners through one
 * shared BroadcastReceiver. Each listener is stored as a ListenerEntry that pairs it with an
 * action, and the shared receiver is registered with the context for those actions. setContext
 * must run before any register, schedule, broadcast or clear call, since each of them uses the
 * context. The class also schedules repeating or one-shot alarms whose broadcasts come back
 * through the same receiver.
 */
package com.mx.braretro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Iterator;

public final class BroadcastManager {
    private static BroadcastManager instance = null;
    private Context context;

    /**
     * Shared receiver registered for every action and filter added here.
     */
    private BroadcastReceiver receiver = new ActionReceiver2(this);
    /**
     * Raw list of ListenerEntry objects; duplicates are kept out by addEntry.
     */
    ArrayList receivers = new ArrayList();

    public static BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        return instance;
    }
    
    public final void register(String action, ActionReceiver r) {
        // The context registration happens only when addEntry accepts the entry. Each accepted
        // entry registers the same receiver again with a one-action filter, and a duplicate entry
        // registers nothing.
        boolean needRegister = addEntry(new ListenerEntry(this, r, action));
        if (needRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(receiver, filter);
        }
    }
    
    // Never call registerFilter multi-times on the same ActionReceiver, it'll
    // register multi times.
    public final void registerFilter(IntentFilter filter, ActionReceiver r) {
        // Each action in the filter gets its own entry, with duplicates silently skipped, but the
        // whole filter is registered no matter what addEntry returned.
        Iterator iter = filter.actionsIterator();
        while (iter.hasNext()) {
            String elem = (String) iter.next();
            addEntry(new ListenerEntry(this, r, elem));
        }
        context.registerReceiver(receiver, filter);
    }

    /**
     * Set the context to receive broadcast intent.
     */
    public final void setContext(Context c) {
        context = c;
    }

    public final Context getContext() {
        return context;
    }
    
    /**
     * Schedule a periodical broadcast.
     */
    public final void scheduleRepeatingAlarm(String action) {
      // Uses 3600000 ms, one hour, both for the first trigger time and for the period.
      scheduleRepeatingAlarm(action, 3600000L, 3600000L);
    }

    public final void scheduleRepeatingAlarm(String action, long firstTime, long interval) {

      IntentFilter filter = new IntentFilter();
      filter.addAction(action);
      // Registers the shared receiver for the action so the alarm's broadcast reaches the
      // listeners.
      context.registerReceiver(receiver, filter);

      Intent intent = new Intent(action);
      // Request code 0 and no flags, so an equal intent yields the same PendingIntent.
      PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

      // We want the alarm to go off every hour (in millisecond)

      // Schedule the alarm!
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // firstTime is a timestamp on the elapsed-since-boot clock, and the alarm wakes the device
      // when it fires.
      am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, sender);
    }

    public final void scheduleAlarm(Intent intent) {
      IntentFilter filter = new IntentFilter();
      context.registerReceiver(receiver, filter);

      PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

      // 5000 ms on the elapsed-since-boot clock, not 5000 ms from now.
      long firstTime = 5000L;

      // Schedule the alarm!
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
    }

    /**
     * Send a broadcast intent.
     */
    public final void broadcast(Intent msg) {
        context.sendBroadcast(msg);
    }

    public final void unregister(ActionReceiver r) {
        // The index advances only when nothing was removed, because remove shifts later entries
        // down. Every entry whose listener reference returns r is dropped.
        for (int i = 0; i < receivers.size();) {
            ListenerEntry e = (ListenerEntry) receivers.get(i);
            if (e.listener.get() == r) {
                receivers.remove(e);
            } else {
                i++;
            }

        }
    }

    /**
     * Returns true only when the entry was new and has been added.
     */
    private boolean addEntry(ListenerEntry e) {
        boolean ret = true;

        // Don't allow the duplicate data on the list.
        if (!receivers.contains(e)) {
            ret = receivers.add(e);
        } else {
            String msg = "You add the duplicate data" + e.action;
            ret = false;
        }

        return ret;
    }

    public final void clearReceivers() {
        // Drops every entry, then unregisters the shared receiver once for all actions.
        receivers.clear();

        //we should unregister here.
        context.unregisterReceiver(receiver);
    }
}
