/*
 * Tracks network connectivity for the online-time report by listening for connectivity broadcasts
 * through BroadcastManager and writing the static flag that OnlineTimeStatisticsTask reads.
 * Construction registers the listener at once. Losing the network clears the flag. Regaining it
 * while the task status is 0 sets the flag and asks AccountManager to schedule a report.
 */
package com.mx.garralia.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import android.util.Log;

import com.mx.melberio.AccountManager;

class OnlineTimeStatConnListener implements ActionReceiver {

    private static final String LOGTAG = "OnlineTimeStatConnListener";

    OnlineTimeStatConnListener(Context c) {
        init(c);
    }

    /**
     * The Context argument is not used, because registration goes through the shared
     * BroadcastManager.
     */
    public void init(Context c) {
        reigisterListener();
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            OnlineTimeStatisticsTask.mHasConnectivity = false;
            Log.e(LOGTAG, "network has not been connected");
        } else {
            Log.e(LOGTAG, "network has been connected");
            // Because the old flag is checked, repeated "connected" broadcasts schedule only one
            // report until a disconnect clears the flag again.
            if (OnlineTimeStatisticsTask.sStatus == 0
                    && !OnlineTimeStatisticsTask.mHasConnectivity) {
                OnlineTimeStatisticsTask.mHasConnectivity = true;
                AccountManager.getInstance().scheduleReport(0L);
            }
        }
    }

    public void reigisterListener() {
        BroadcastManager.getInstance().register(
                ConnectivityManager.CONNECTIVITY_ACTION, this);
    }

    public void unreigisterListener() {
        BroadcastManager.getInstance().unregister(this);
    }
}
