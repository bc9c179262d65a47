package com.mx.garralia.preferences;

/**
 * The screen orientation the user chose (preference browser_screen_orientation_type).
 */
public enum ScreenOrientation {
	Auto, Landscape, Portrait;

	static ScreenOrientation fromValue(String value) {
		for (ScreenOrientation o : values()) {
			if (o.name().equalsIgnoreCase(value)) {
				return o;
			}
		}
		return Auto;
	}
}
