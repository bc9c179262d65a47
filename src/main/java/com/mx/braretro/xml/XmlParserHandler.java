/*
 * Callback that is given a pull parser and reads XML from it.
 */
package com.mx.braretro.xml;

import org.xmlpull.v1.XmlPullParser;

public interface XmlParserHandler 
{
	public void parse(XmlPullParser xpp);
}
