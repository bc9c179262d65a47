/*
 * Declares the single callback through which callers consume XML from a pull parser.
 */
package com.mx.braretro.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XmlParserHandler 
{
	public void parse(XmlPullParser xpp) throws XmlPullParserException, IOException;
}
