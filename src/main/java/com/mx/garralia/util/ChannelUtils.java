package com.mx.garralia.util;

/**
 * Channel ids: a standard one is ten digits (e.g. 6200889000).
 */
public final class ChannelUtils {
	private ChannelUtils() {
	}

	public static boolean isStandardChannel(String channelId) {
		if (channelId == null || channelId.length() != 10) {
			return false;
		}
		for (int i = 0; i < channelId.length(); i++) {
			if (!Character.isDigit(channelId.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
