/*
 * Opens a UTF-8 pull parser over a stream, moves it to the first start tag, and hands it to the
 * configured handler, if one was given.
 */
package com.mx.braretro.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlStreamReader
{

	private static XmlStreamReader instance = null;

	private XmlParserHandler handler = null;

	public XmlStreamReader()
	{
		
	}
	
	public XmlStreamReader(XmlParserHandler handler)
	{
		this.handler = handler;
	}

	public final void parse(InputStream xmlStream) throws IOException, XmlPullParserException
	{
		XmlPullParser xpp = Xml.newPullParser();

		xpp.setInput(xmlStream, "utf-8");
		int eventType = xpp.getEventType();
		// Stops at the first element, or at end of document when there is none; the handler then
		// starts from that event.
		while (eventType != XmlPullParser.START_TAG
				&& eventType != XmlPullParser.END_DOCUMENT)
		{
			eventType = xpp.next();
		}
		
		xpp.getName();

		if (this.handler != null)
		{
			this.handler.parse(xpp);
		}
	}
	
}
