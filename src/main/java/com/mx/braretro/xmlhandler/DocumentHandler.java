package com.mx.braretro.xmlhandler;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public abstract class DocumentHandler extends XmlHandlerBase {

	protected DocumentHandler() {
		super();
	}
	
	@Override
	public void parse(XmlPullParser xmlpull) {
		Document doc = XmlHandlerBase.buildDocument(xmlpull);
		handDocument(doc);
	}
	
	@Override
	 public void doParse(XmlPullParser xmlpull,int xmleventtype){
		 
	}
	
	public abstract void handDocument(Document doc);

}
