/*
 * Builds Android pull parsers from streams decoded as UTF-8 or from readers. It either forwards
 * the first start tag to the configured XmlHandler or copies that element into a DOM Document
 * through XmlHandlerBase.buildDocument. With the no-argument constructor no handler is set, so
 * parse only advances to the first tag.
 */
package com.mx.braretro.xmlhandler;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	public final static String TAG = "XmlParser";

	public XmlParser() {

	}

	private static XmlParser mParser = null;
	private XmlHandler mXmlHandler = null;

	public XmlParser(XmlHandler xmlHandler) {
		mXmlHandler = xmlHandler;
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {

		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(in, "utf-8");

		doParse(xmlpull);

	}

	public void parse(Reader reader) throws XmlPullParserException, IOException {
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(reader);

		doParse(xmlpull);
	}

	private void doParse(XmlPullParser xmlpull) throws XmlPullParserException,
			IOException {
		int type;
		// A fresh parser reports START_DOCUMENT, so this loop advances until the root START_TAG,
		// or until END_DOCUMENT for input without elements.
		while ((type = xmlpull.getEventType()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
			type = xmlpull.next();
		}

		xmlpull.getName();

		if (mXmlHandler != null) {
			mXmlHandler.parse(xmlpull);
		}
	}

	
	public Document buildDocument(Reader reader) throws XmlPullParserException, IOException{
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(reader);
		return buildDocument(xmlpull);
	}
	
	public Document buildDocument(InputStream in) throws XmlPullParserException, IOException{
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(in,"utf-8");
		return buildDocument(xmlpull);
	}
	
	public Document buildDocument(XmlPullParser xmlpull) throws XmlPullParserException,IOException{
		int type;
		// next() is called before the first check, so a parser already on a START_TAG moves past
		// it; a fresh parser starts on START_DOCUMENT and reaches the root tag.
		while ((type = xmlpull.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
		}
		return XmlHandlerBase.buildDocument(xmlpull);
	}
}
