/*
 * Copies the parser's current element subtree into a DOM Document and passes it to handDocument.
 * Parse errors are printed and swallowed, and doParse does nothing because the event loop is never
 * run.
 */
package com.mx.braretro.xmlhandler;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DocumentHandler extends XmlHandlerBase {

	protected DocumentHandler() {
		super();
	}
	
	@Override
	public void parse(XmlPullParser xmlpull) {
		try {
			Document doc = XmlHandlerBase.buildDocument(xmlpull);
			handDocument(doc);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	 public void doParse(XmlPullParser xmlpull,int xmleventtype){
		 
	}
	
	public abstract void handDocument(Document doc);

}
