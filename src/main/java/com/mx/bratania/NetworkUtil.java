package com.mx.bratania;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

	public static boolean isCmwapNetwork(Context context) {
		NetworkInfo activeNetworkInfo2 = getActiveNetworkInfo2(context);
		String extraInfo = (activeNetworkInfo2 != null) ? activeNetworkInfo2
				.getExtraInfo() : null;
		if (extraInfo == null || !"cmwap".equalsIgnoreCase(extraInfo))
			return false;
		else
			return true;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo activeNetworkInfo2 = getActiveNetworkInfo2(context);
		if (activeNetworkInfo2 == null || !activeNetworkInfo2.isAvailable())
			return false;
		else
			return true;
	}

	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		return ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

}
