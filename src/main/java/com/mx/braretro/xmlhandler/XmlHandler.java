package com.mx.braretro.xmlhandler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads XML from a pull parser handed in by the caller.
 */
public interface XmlHandler {

	public final static String TAG = "XmlHandler";

	/**
	 * Parses the given xml data.
	 * 
	 * @param xmlpull
	 */
	public void parse(XmlPullParser xmlpull);

}
