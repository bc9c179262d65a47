/*
 * Holds the request code, intent action strings, extra keys and source app ids shared across the
 * app. Receivers match these strings exactly, so each value, spelling included, must stay
 * identical on the sending and receiving sides.
 */
package com.mx.garralia;

/**
 * Java inlines static final primitive and string constants into the classes that use them, so a
 * changed value reaches only the classes that are recompiled.
 */
public final class MxActionDefine {

	/************************* request code ***************************************************/
	public static final int ACTIVITY_RESULT_FILE_CHOOSE = 0x10;

	/***************************Action Define ***************************************************/
	
	public static final String EXTRA_USER_DB_NAME = "com.mx.garralia.user_db_name";
	//Intent to open url
	public static final String MX_OPEN_URL_ACTION = "com.mx.garralia.OPEN_URL";
	/**
	 * These are three distinct action strings, and a receiver must list each one it handles.
	 */
	public static final String OPEN_URL_IN_NEW_ACTION = "com.mx.garralia.OPEN_IN_NEW";
	public static final String OPEN_BG_URL_IN_NEW_ACTION = "com.mx.garralia.OPEN_BG_IN_NEW";
	public static final String OPEN_URL_IN_CURRENT_ACTION = "com.mx.garralia.OPEN_CURRENT";
	//Intent to search
	public static final String MX_SEARCH_ACTION = "com.mx.garralia.SEARCH"; 
	//Intent to Share
	public static final String MX_SHARE_ACTION = "com.mx.garralia.SHARE";

	
	//Intent of get rss channel items
	public static final String OPEN_RSS_CHANNEL_LIST_ACTION = "com.mx.rsswidget.OPEN_RSS_CHANNEL_LIST";
	/**
	 * These actions use the com.mx.rsswidget and com.mx.quickdial prefixes rather than
	 * com.mx.garralia; matching is done on the full string.
	 */
	public static final String RETURN_RSS_CHANNEL_ITEM_ACTION = "com.mx.rsswidget.RETURN_RSS_CHANNEL_ITEM";	
	public static final String QUICKDIAL_EDIT_ACTION = "com.mx.quickdial.EDIT_QUICKDIAL";	
	public static final String READ_RSS_ACTION = "com.mx.rsswidget.READ_RSS";
	public static final String RSS_WIDGET_UPDATE_ACTION = "com.mx.rsswidget.RSS_WIDGET_UPDATE";
	
	
	//Intent for browser start or exit
	public static final String BROWSER_APP_START_ACTION = "com.mx.garralia.BROWSER_START";
	public static final String BROWSER_APP_EXIT_ACTION = "com.mx.garralia.BROWSER_EXIT";
	
	
	/**
	 * An extra key, not an action: the same short string has to be used both to put the value in
	 * an intent and to read it back.
	 */
	public static final String EXTRA_APPLICATION_ID = "appid";
	
	//Action for network connectivity
	public static final String NET_WORK_WIFI_ACTIVITY_ACTION = "com.mx.garralia.CONN_WIFI_ACTIVITY";
	public static final String NET_WORK_MOBILE_ACTIVITY_ACTION = "com.mx.garralia.CONN_MOBILE_ACTIVITY";
	public static final String NET_WORK_NO_ACTIVITY_ACTION = "com.mx.garralia.CONN_NO_ACTIVITY";
	
	//Action for user account change
	public static final String USER_ACOUNT_CHANGE_ACTION = "com.mx.garralia.ACOUNT_CHANGE";
	//Action for user head icon change
	public static final String USER_ACOUNT_HEAD_ICON_CHANGE_ACTION="com.mx.garralia.ACOUNT_HEAD_ICON_CHANGE";
	
	
	/**
	 * Uses the com.mx.service prefix, as SYNC_MXFAV_ACTION does.
	 */
	public static final String CHECK_DATA_ACTION = "com.mx.service.CHECK_DATA";
	public static final String CHECK_RSS_UPDATE_ACTION = "com.mx.service.CHECK_RSS_UPDATE";
	/**
	 * The value keeps the NOTIFYCATION spelling used in its name, and any sender must use exactly
	 * that string.
	 */
	public static final String SHOW_SERVER_NOTIFYCATION = "com.mx.garralia.SHOW_NOTIFYCATION";
	
	
	//Download complete and version update actions
	public static final String SKIN_DOWNLAOD_COMPLETE = "com.mx.garralia.skin.DOWNLOAD.COMPLETE";
	/**
	 * The names spell DOWNLAOD while the values of these two constants spell DOWNLOAD; code refers
	 * to the name, but intents carry the value.
	 */
	public static final String APK_DOWNLAOD_COMPLETE = "com.mx.garralia.addons.DOWNLOAD.COMPLETE";
	public static final String RES_DOWNLOAD_COMPLETE_ACTION = "com.mx.garralia.RES_DOWNLOAD";
	public static final String CHECK_BROWSER_VERSION_UPDATE = "com.mx.garralia.VERSION_UPDATE";
	public static final String BROWSER_VERSION_UPDATE_DOWNLAOD_COMPLETE = "com.mx.garralia.VERSION_UPDATE_COMPLETE";
	
	//Sync actions
	public static final String SYNC_COMPLETE = "com.mx.garralia.syncstatus";
	public static final String SYNC_MXFAV_ACTION = "com.mx.service.SYNC_MXFAV";
	
	//other source app ids
	public static final String SOURCE_APP_WEATHER = "com.mx.garralia.weather";
	/**
	 * These are app ids rather than actions; this one uses the com.mx.rssreader prefix.
	 */
	public static final String SOURCE_APP_RSS_READER = "com.mx.rssreader";
	public static final String SOURCE_APP_UNKNOWN = "com.mx.garralia.others";

	/**
	 * Kept apart from the SOURCE_APP_ ids above, though it shares the com.mx.garralia prefix.
	 */
	public static final String SOURCE_LOCAL_APPID = "com.mx.garralia.local";
}
