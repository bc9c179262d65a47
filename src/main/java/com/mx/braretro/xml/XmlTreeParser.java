/*
 * Turns pull-parser events into either a callback stream or an in-memory DOM tree. Subclasses
 * implement onEvent and call parse, which forwards events from below the current position. The
 * static parseDocument instead builds a W3C Document from a parser sitting on a start tag,
 * recursively copying elements, attributes and text.
 */
package com.mx.braretro.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlTreeParser implements XmlParserHandler
{

	protected XmlTreeParser()
	{
	}

	public void parse(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		int event;
		// The loop ends at the first event shallower than this depth, and that event is consumed
		// but not forwarded.
		int depth = xpp.getDepth();

		try
		{
			event = xpp.next();

			while (xpp.getDepth() >= depth && event != XmlPullParser.END_DOCUMENT)
			{
				onEvent(xpp, event);

				event = xpp.next();
			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public abstract void onEvent(XmlPullParser xpp, int event);

	private static void parseChildren(XmlPullParser xpp,
			Document doc, Element parent)
	{

		int depth = xpp.getDepth();
		
		try
		{
			// next() advances each turn, and the loop stops only at an end tag at the entry depth.
			// For example, if entered on <a> at depth 1, </b> at depth 2 is skipped and </a> ends
			// the loop.
			for (; (xpp.next() != XmlPullParser.END_TAG || depth < xpp.getDepth())
					&& XmlPullParser.END_DOCUMENT != xpp.getEventType();)
			{
				String name = xpp.getName();
				int event = xpp.getEventType();
				if (event == XmlPullParser.START_TAG)
				{
					Element e1 = doc.createElement(name);
					for (int i = 0; i < xpp.getAttributeCount(); i++)
					{
						e1.setAttribute(xpp.getAttributeName(i),
								xpp.getAttributeValue(i));
					}
					parseChildren(xpp, doc, e1);
					// The child is appended only after recursion has filled it.
					parent.appendChild(e1);
				}
				else if (event == XmlPullParser.TEXT)
				{
					parent.appendChild(doc.createTextNode(xpp.getText()));
				}

			}

		}
		catch (XmlPullParserException e)
		{
			// Errors are printed and not rethrown, so the caller keeps whatever tree was built so
			// far.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	public static Document parseDocument(XmlPullParser xpp)
	{
		Document doc = createDocument();
		// The parser must sit on a START_TAG, whose name becomes the root element.
		Element root = doc.createElement(xpp.getName());
		doc.appendChild(root);
		parseChildren(xpp, doc, root);
		return doc;
	}
	
	private static Document createDocument() {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument(); 
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return document;
	}
	
}
