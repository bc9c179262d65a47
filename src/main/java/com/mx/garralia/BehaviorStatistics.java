package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;

/**
 * Bit flags of the browser features the user has used; recorded flags are kept in the preferences.
 */
public final class BehaviorStatistics {
	private static BehaviorStatistics instance;
	int flags;

	public static BehaviorStatistics getInstance() {
		if (instance == null) {
			instance = new BehaviorStatistics();
		}
		return instance;
	}

	public final void addFlag(int flag) {
		flags |= flag;
	}

	public final void record(int flag) {
		addFlag(flag);
		BrowserPreferences.getInstance().putInt("behavior_flags", BrowserPreferences.getInstance().getInt("behavior_flags", 0) | flag);
	}
}
