package com.mx.garralia.res;

import com.mx.garralia.tablet.R;

/**
 * Attribute sets of the browser's own XML files: the gesture config items
 * (0 = id, 1 = title, 2 = name, 3 = strokes).
 */
public final class Styleable {
	public static final int[] GestureInflater = R.styleable.GestureInflater;
	/** braretro.MxMenuInflater's menu items (0 = command, 1 = title, 2 = icon). */
	public static final int[] MxMenu = R.styleable.MxMenu;
}
