/*
 * Turns system connectivity-change broadcasts into the app's own broadcasts: one for no
 * connectivity, one for mobile and one for Wi-Fi. A single instance registers itself with
 * BroadcastManager when it is first built. It sends its broadcasts through the context it was
 * built with, not the one passed to onReceiveAction.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;

public final class ConnectivityReceiver implements ActionReceiver
{
    private Context context;
    private static ConnectivityReceiver instance;

    /**
     * Registration happens here, so it occurs only when the singleton is first built.
     */
    private ConnectivityReceiver(Context context){
        super();
        this.context = null;
        this.context = context;
        BroadcastManager.getInstance().register("android.net.conn.CONNECTIVITY_CHANGE", this);
    }

    /**
     * A context passed on any later call is ignored; only the first one is kept.
     */
    public static synchronized ConnectivityReceiver getInstance(Context context){
        if (instance == null)
        {
            ConnectivityReceiver connectivityreceiver = new ConnectivityReceiver(context);
            instance = connectivityreceiver;
        }
        return instance;
    }

    private void broadcastAction(String action){
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    @Override
    public final void onReceiveAction(Context context, Intent intent)
    {
        boolean flag = intent.getBooleanExtra("noConnectivity", false);
        int type;
        if (flag)
        {
            broadcastAction("com.mx.garralia.CONN_NO_ACTIVITY");
        }
        else
        {
            // Expects a networkInfo extra whenever noConnectivity is false. Types other than 0
            // (mobile) and 1 (Wi-Fi) send nothing.
            type = ((NetworkInfo)intent.getParcelableExtra("networkInfo")).getType();
            if (type == 0)
                broadcastAction("com.mx.garralia.CONN_MOBILE_ACTIVITY");
            else
            if (type == 1)
                broadcastAction("com.mx.garralia.CONN_WIFI_ACTIVITY");
        }
    }
}
