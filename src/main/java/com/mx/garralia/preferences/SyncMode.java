package com.mx.garralia.preferences;

/**
 * When bookmarks are synchronised (preference sync_type).
 */
public enum SyncMode {
	Auto_WIFI, Auto, Manual;

	static SyncMode fromValue(String value) {
		for (SyncMode m : values()) {
			if (m.name().equalsIgnoreCase(value)) {
				return m;
			}
		}
		return Auto_WIFI;
	}
}
