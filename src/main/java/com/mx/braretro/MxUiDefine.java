/*
 * Holds fixed sizes shared by the UI and one layout params object that fills its parent in both
 * directions.
 */
package com.mx.braretro;

import android.widget.FrameLayout;

public final class MxUiDefine 
{
    public static final int HEIGHT_OF_ADDRESS_PANEL = 39;
    /**
     * Derived from the address panel height: 39 + 2 = 41.
     */
    public static final int HEIGHT_OF_TAB_PANEL = HEIGHT_OF_ADDRESS_PANEL + 2;
    public static final int HEIGHT_OF_DIV_LINE = 4;
    public static final int HEIGHT_OF_MULTIWINDOW = 153;
    public static final int CONTEXT_MENU_WIDTH = 183;
    public static final int MENU_BOOTOM_BASE_LINE = 43;

    /**
     * This is one shared instance, so changing its fields would change every view that uses it.
     */
    public static final FrameLayout.LayoutParams COVER_PARENT_PARAMS =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
}
