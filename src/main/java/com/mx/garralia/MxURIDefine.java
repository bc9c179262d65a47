package com.mx.garralia;

public final class MxURIDefine {
	 // Built-in special urls
    public final static String BLANK_URL = "mx://blank";
    public final static String HOME_URL = "mx://home";
    public final static String FAVORITES_URL = "mx://fav";
    public final static String HISTORY_URL = "mx://his";
    public final static String ADDONS_URL = "mx://addons";
    public final static String CLIENT_VIEWS_URL = "mx://views";
    public final static String SKIN_URL = "mx://skin";
    public final static String SAMPLE_URL = "mx://sample";
    public static final String ACTIVITY_URL = "mx://board";
    public static final String NAVIGATION_URL = "mx://nav";
    public static final String RSS_URL = "mx://rss";
    public static final String TASKMANAGER_URL = "mx://task";
    public static final String MORE_URL = "mx://more";
    public static final String INFO_URL = "mx://info";
    public static final String HELP_URL = "mx://help";
    public static final String LOGIN_URL = "mx://login";
    public final static String DEFAULT_HOME_URL = "mx://home";
    public static final String APP_GFAN_URL = "mx://market";
    public final static String FEEDBACK_URL ="mx://feedback";
    public static final String HAHA_URL = "mx://haha";
    /**
     * Not an address on its own; it begins with &, so appending it to a URL that already has a
     * query string adds one more parameter.
     */
    public final static String GATE_IDENTIFIER = "&_gate_=_mygate_";
    public final static String QUICK_DIAL_URL = "mx://qd";

    public final static String BAIDU_BOTTOM_URL = "http://mm:blank";
}
