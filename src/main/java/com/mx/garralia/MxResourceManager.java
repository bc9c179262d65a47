package com.mx.garralia;

import android.content.Context;

import com.mx.braretro.xmlhandler.XmlHandlerBase;

import org.xmlpull.v1.XmlPullParser;

public class MxResourceManager  extends XmlHandlerBase {
	/**
	 * Keys naming the kinds of resource that can be updated.
	 */
	public static final String UPDATED_APP_LIST = "applist";
	public static final String UPDATED_NAVIGATION = "navigation";
	public static final String UPDATED_QUICKDIAL = "quickdial";
	public static final String UPDATED_RSS_HELP = "rsshelp";
	public static final String UPDATED_RSS = "rss";
	public static final String UPDATED_TOPSITE = "topsite";
	public static final String UPDATED_SKIN = "skin";
	
	private MxResourceManager sInstance = null;
	private Context mContext = null;
	
	public MxResourceManager getInstance() {
		if (sInstance == null) {
		}
		return sInstance;
	}
	
	/**
	 * Every parser event is ignored.
	 */
	@Override
	public void doParse(XmlPullParser parser, int eventType) {
	}

}
