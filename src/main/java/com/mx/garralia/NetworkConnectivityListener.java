/*
 * Singleton that receives the system connectivity-change action through BroadcastManager and
 * re-sends it as one of three app broadcasts: no connectivity, mobile or wifi. The constructor
 * registers once, so only the first getInstance call's context is kept and used for every later
 * broadcast.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;

/**
 * Listens for changes in the network connectivity and rebroadcasts them as
 * browser actions, depending on whether the network is connected and on its
 * type.
 */
public class NetworkConnectivityListener implements
		ActionReceiver
{

	private Context mContext = null;
	private static NetworkConnectivityListener mInstance = null;

	private NetworkConnectivityListener(final Context context)
	{
		mContext = context;
		BroadcastManager.getInstance().register(ConnectivityManager.CONNECTIVITY_ACTION, this);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances and register two
	 * receivers.
	 */
	public static synchronized NetworkConnectivityListener getInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new NetworkConnectivityListener(context);
		}
		return mInstance;
	}

	@Override
	public void onReceiveAction(Context context, Intent intent)
	{
		// A missing extra counts as false, so only an explicit no-connectivity flag takes the
		// first branch.
		boolean isNoConnected = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (isNoConnected)
		{
			setBroadcast("com.mx.garralia.CONN_NO_ACTIVITY");
		}
		else
		{
			NetworkInfo netInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			int netType = netInfo.getType();
			// Network types other than mobile and wifi produce no broadcast at all.
			if (netType == ConnectivityManager.TYPE_MOBILE)
			{
				setBroadcast("com.mx.garralia.CONN_MOBILE_ACTIVITY");
			}
			else if (netType == ConnectivityManager.TYPE_WIFI)
			{
				setBroadcast("com.mx.garralia.CONN_WIFI_ACTIVITY");
			}

		}

	}

	private void setBroadcast(final String action)
	{
		Intent broadcast = new Intent(action);
		mContext.sendBroadcast(broadcast);
	}
}
