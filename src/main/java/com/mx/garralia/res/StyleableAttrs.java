package com.mx.garralia.res;

import com.mx.garralia.tablet.R;

/**
 * Attribute sets of the browser's own XML files: the search engine menu items
 * (0 = id, 1 = label, 2 = icon, 3 = url template).
 */
public final class StyleableAttrs {
	public static final int[] SearchEngineMenu = R.styleable.SearchEngineMenu;
}
