/*
 * Constants for the plugin protocol: the action that plugins declare, the categories that mark
 * each extension point, meta-data keys, start types and broadcast actions. AddonsManager queries
 * with ACTION_BROWSER_EXTENSION plus a category, and registers only the link, tab and screenshot
 * menu categories.
 */
package com.mx.garralia.addons;

public final class ExtensionDefine {
    public static final String ACTION_BROWSER_EXTENSION = "com.mx.intent.action.PLUGIN";

    public static final String CATEGORY_MAIN_VIEW = "com.mx.intent.category.MAIN";
    public static final String CATEGORY_GESTURE_VIEW = "com.mx.intent.category.GESTURE";
    public static final String CATEGORY_C_MENU_LINK = "com.mx.intent.category.C_MENU_LINK";
    public static final String CATEGORY_C_MENU_IMAGE = "com.mx.intent.category.C_MENU_IMAGE";
    public static final String CATEGORY_C_MENU_TAB = "com.mx.intent.category.C_MENU_TAB";
    public static final String CATEGORY_M_MENU_SCREENSHOT = "com.mx.intent.category.M_MENU_SCREENSHOT";

    public static final String META_DATA_TAB_VIEW_EX = "main_view_ex";
    public static final String META_DATA_GESTURE_VIEW_EX = "gesture_view_ex";

    /** extension start type **/
    public static final int EX_TYPE_ACTIVITY = 1;
    /**
     * Start type values are added into a command id and sent as the "ex_type" extra. They must
     * stay distinct and differ from -1, which is the value read when the extra is absent.
     */
    public static final int EX_TYPE_RECEIVER = 2;
    public static final int EX_TYPE_SERVICE = 3;

    public static final String BROADCAST_SCREENSHOT = "com.mx.intent.broadcast.SCREENSHOT";
    public static final String BROADCAST_EXCUTE_COMMAND = "com.mx.intent.broadcast.EXCUTE_COMMAND";
    
    /** request code for starting the screenshot extension activity **/
    public static final int START_FOR_RESULT_SCREENSHOT = 0x100;

}
