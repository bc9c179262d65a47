/*
 * Builds a DOM Document from the subtree at the parser's current element and passes it to
 * handleDocument; the per-event callback does nothing.
 */
package com.mx.braretro.xml;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public abstract class XmlDocumentHandler extends XmlTreeParser
{


	protected XmlDocumentHandler() 
	{}	
	
	public final void parse(XmlPullParser xpp) {
		final Document document = parseDocument(xpp);
		handleDocument(document);
	}

	public final void onEvent(XmlPullParser xpp,
			int event)
	{
	}

	public abstract void handleDocument(Document document);
	
}
