/*
 * Shared FrameLayout params that fill the parent in both directions; -1 is MATCH_PARENT.
 */
package com.mx.braretro;

import android.widget.FrameLayout;

public final class LayoutDefaults {
    public static final FrameLayout.LayoutParams FULL_SIZE_PARAMS = new FrameLayout.LayoutParams(-1, -1);
}
