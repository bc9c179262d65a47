/*
 * Defines integer command codes as compile-time constants, each made by OR-ing the 0x8000 bit with
 * a low code between 0x01 and 0x46. Each value is a static final int built from a constant
 * expression, so the compiler copies it into every class that reads it. Changing a value here
 * therefore needs those classes to be recompiled.
 */
package com.mx.garralia;

public final class CommandDef {
	
	/**
	 * Equals the high bit set in every constant below. For any of them, value & CLICK_ACTION_MASK
	 * is nonzero, and value & ~CLICK_ACTION_MASK gives back the low code alone.
	 */
	public static final int CLICK_ACTION_MASK = 0x8000;
	/**
	 * For example, 0x8000 | 0x02 is 0x8002, which is 32770 in decimal, and masking with ~0x8000
	 * returns 2. Declaration order does not follow the low codes, but no two constants in the
	 * class share one.
	 */
	public static final int EVENT_SHOW_GESTURE_VIEW = 0x8000 | 0x02;
	public static final int EVENT_STOP_PROGRESS = 0x8000 | 0x01;
	public static final int EVENT_MENU_GO_BACK = 0x8000 | 0x10;
	public static final int EVENT_MENU_GO_FORWARD = 0x8000 | 0x11;
	public static final int EVENT_MENU_REFRESH = 0x8000 | 0x12;
	public static final int EVENT_MENU_OPEN_NAVIGATION = 0x8000 | 0x14;
	public static final int EVENT_MENU_ZOOMIN = 0x8000 | 0x15;
	public static final int EVENT_MENU_ZOOMOUT = 0x8000 | 0x16;
	public static final int EVENT_MENU_OPEN_HELP = 0x8000 | 0x0b;
	public static final int EVENT_MENU_OPEN_RSS = 0x8000 | 0x33;
	public static final int EVENT_MENU_BACK_MAIN = 0x8000 | 0x31;
	public static final int EVENT_MENU_OPEN_MAIN = 0x8000 | 0x30;
	public static final int EVENT_MENU_NAVIGATION = 0x8000 | 0x2f;
	public static final int EVENT_MENU_QUICK_DIAL = 0x8000 | 0x2d;
	public static final int EVENT_MENU_LAST_OPEN = 0x8000 | 0x2e;
	public static final int EVENT_MENU_NIGHT_MODE = 0x8000 | 0x0d;
	public static final int EVENT_MENU_OPEN_BOOKMARK = 0x8000 | 0x04;
	public static final int EVENT_MENU_OPEN_HISTORY = 0x8000 | 0x06;
	public static final int EVENT_MENU_STATISTICS = 0x8000 | 0x0c;
	public static final int EVENT_MENU_UPGRADE = 0x8000 | 0x0a;
	public static final int EVENT_MENU_ADJUST_BRIGHTNESS = 0x8000 | 0x32;
	public static final int EVENT_MENU_OPEN_GUESTURE = 0x8000 | 0x08;
	public static final int EVENT_MENU_OPEN_SETTINGS = 0x8000 | 0x09;
	public static final int EVENT_MENU_SAVE_BOOKMARK = 0x8000 | 0x05;
	public static final int EVENT_MENU_DATA_SYNCHRONOUS = 0x8000 | 0x0E;
	public static final int EVENT_MENU_FULL_SCREEN = 0x8000 | 0x1b;
	public static final int EVENT_MENU_SHOW_MORE = 0x8000 | 0x1a;
	/**
	 * The extra parentheses leave the value unchanged, so this is 0x8003.
	 */
	public static final int EVENT_MENU_OPEN_URL = ((0x8000 | 0x03));
	public static final int EVENT_OPEN_BOOKMARK = (0x8000 | 0x46);
	public static final int EVENT_MENU_EXIT = ((0x8000 | 0x0f));
	
	
	/**
	 * Low codes are unique across all groups, so a new constant must take one not used anywhere in
	 * the class, such as 0x07 or 0x13.
	 */
	public static final int EVENT_MENU_OPEN_DOWNLOAD = 0x8000 | 0x2a;
	public static final int EVENT_DOWNLOAD_OPEN_FILE = ((0x8000 | 0x2b));
	public static final int EVENT_MENU_OPEN_ACCOUNT = 0x8000 | 0x2c;
	public static final int EVENT_MENU_FEEDBACK = 0x8000 | 0x34;
	
	public static final int EVENT_MENU_SWITCH_SKIN = 0x8000 | 0x40;		
	public static final int EVENT_STOP_LOAD = 0x8000 | 0x42;
	public static final int EVENT_MENU_OPEN_ADDONS = 0x8000 | 0x44;
	public static final int EVENT_FOCUS_TO_SEARCH_BAR = 0x8000 | 0x45;
	public static final int EVENT_DO_REFRESH = 0x8000 | 0x43;
	
	/**
	 * Tab codes are not in declaration order: close tab is 0x1d, just below new tab at 0x1e, and
	 * close other tabs is 0x22, just above next tab at 0x21.
	 */
	public static final int EVENT_NEW_TAB = 0x8000 | 0x1e;
	public static final int EVENT_UNDO_CLOSE_TAB = 0x8000 | 0x1f;
	public static final int EVENT_SWITCH_PREVIOUSE_TAB = 0x8000 | 0x20;
	public static final int EVENT_SWITCH_NEXT_TAB = 0x8000 | 0x21;
	public static final int EVENT_CLOSE_TAB = 0x8000 | 0x1d;
	public static final int EVENT_CLOSE_OTHER_TAB = 0x8000 | 0x22;
	public static final int EVENT_SWITCH_SCREENSHOT_MODE = 0x8000 | 0x23;
	public static final int EVENT_GATE_SWITCH = 0x8000 | 0x41;
	
	
	public static final int EVENT_FLOAT_BTN_FULLSCREEN = 0x8000 | 0x35;
	public static final int EVENT_FLOAT_BTN_CANCEL_FULLSCREEN = 0x8000 | 0x36;
	
	/**
	 * The RSS codes run without gaps from 0x37 to 0x3f, giving 0x8037 through 0x803f.
	 */
	public static final int EVENT_RSS_FRESH_KEY = 0x8000 | 0x37;
	public static final int EVENT_RSS_LIST_RETURN_KEY = 0x8000 | 0x38;
	public static final int EVENT_RSS_LIST_ITEM_RETURN_KEY = 0x8000 | 0x39;
	public static final int EVENT_RSS_ADD_TO_DESK_WIDGET_KEY = 0x8000 | 0x3a;
	public static final int EVENT_RSS_MAKE_ALL_READ_KEY = 0x8000 | 0x3b;
	public static final int EVENT_RSS_DELETE_KEY = 0x8000 | 0x3c;
	public static final int EVENT_RSS_CANCEL_TO_DESK_WIDGET_KEY = 0x8000 | 0x3d;
	public static final int EVENT_RSS_UPDATE = 0x8000 | 0x3e;
	public static final int EVENT_RSS_ADD_FEED_KEY = 0x8000 | 0x3f;		
}
