/*
 * Answers connectivity questions from the system's active network, and finds a local IPv4 address
 * by walking the network interfaces. Both connectivity checks share one lookup of the active
 * NetworkInfo and treat its absence as no network. The address search returns the first match, and
 * yields null when there is no match or when listing the interfaces fails.
 */
package com.mx.bratania;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtil {

	public static boolean isCmwapNetwork(Context context) {
		NetworkInfo activeNetworkInfo2 = getActiveNetworkInfo2(context);
		String extraInfo = (activeNetworkInfo2 != null) ? activeNetworkInfo2
				.getExtraInfo() : null;
		// Compared case-insensitively with the network's extra info; null extra info, or no active
		// network, gives false.
		if (extraInfo == null || !"cmwap".equalsIgnoreCase(extraInfo))
			return false;
		else
			return true;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo activeNetworkInfo2 = getActiveNetworkInfo2(context);
		// A network that exists but reports itself unavailable counts as no network.
		if (activeNetworkInfo2 == null || !activeNetworkInfo2.isAvailable())
			return false;
		else
			return true;
	}

	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		// getActiveNetworkInfo returns null when no network is active, which both callers check
		// for.
		return ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	/** The first IPv4 address of this device that is not a loopback one, null without one. */
	public static String getLocalIpAddress() {
		try {
			// getNetworkInterfaces can return null when there are no interfaces, so the loop
			// checks for null before iterating.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					// IPv6 addresses are skipped, so a device with only IPv6 and loopback
					// addresses yields null.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
