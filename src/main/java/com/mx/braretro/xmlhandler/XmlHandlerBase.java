/*
 * Base for pull-parser handlers. The default parse walks events from the current depth and hands
 * each one to the subclass's doParse. Static helpers copy an element subtree into a DOM Document
 * and print a DOM tree back as tag text. buildDocument expects the parser to sit on a START_TAG:
 * it makes that tag the root element, and doBuildDomDocument then recurses once per child start
 * tag.
 */
package com.mx.braretro.xmlhandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlHandlerBase implements XmlHandler {

	/**
	 * Two-space unit appended to the intent argument at each level of printNode recursion.
	 */
	private final static String INTENT = "  ";

	protected XmlHandlerBase() {

	}

	@Override
	public void parse(XmlPullParser xmlpull) {
		// Default implementation

		int outerDepth = xmlpull.getDepth();
		int type;
		try {
			// The starting element's own END_TAG still reaches doParse, because its depth equals
			// outerDepth; the loop ends on the event after it, which next() has already consumed.
			while ((type = xmlpull.next()) != XmlPullParser.END_DOCUMENT
					&& (xmlpull.getDepth() >= outerDepth)) {
				doParse(xmlpull, type);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public abstract void doParse(XmlPullParser xmlpull,int xmleventtype) throws XmlPullParserException, IOException;

	 
	/**
	 * Must be entered with the parser on the START_TAG that parentElement mirrors; it returns on
	 * that tag's matching END_TAG. Example: for <a x="1">hi<b/></a>, the text "hi" is appended to
	 * a, <b> recurses and returns on its own end tag, and the loop stops at </a> at depth 1.
	 */
	protected final static void doBuildDomDocument(XmlPullParser xmlpull,Document doc,Element parentElement) throws XmlPullParserException, IOException {
		int outerDepth = xmlpull.getDepth();
		int type;
		Text textseg;
		Element curElement = parentElement;
		// Nested END_TAGs have a depth greater than outerDepth, so only the matching end tag or
		// END_DOCUMENT ends the loop.
		while ( ((type = xmlpull.next()) != XmlPullParser.END_TAG || xmlpull.getDepth()>outerDepth) && (type != XmlPullParser.END_DOCUMENT)) {
			String name = xmlpull.getName();
			if(type==XmlPullParser.START_TAG){
				Element elem = doc.createElement(name);
				for (int i = 0; i < xmlpull.getAttributeCount(); i++) {
					elem.setAttribute(xmlpull.getAttributeName(i), xmlpull.getAttributeValue(i));
				}
				// The recursion consumes the child's whole subtree before the child is attached;
				// whitespace between tags arrives as TEXT and becomes text nodes.
				doBuildDomDocument( xmlpull,doc,elem);
				curElement.appendChild(elem);
				continue;
			}
			if(type == XmlPullParser.TEXT){
				textseg = doc.createTextNode(xmlpull.getText());
				curElement.appendChild(textseg);
			}
		}
	}

	/**
	 * The root element is named after the parser's current tag, so the parser must already be on a
	 * START_TAG.
	 */
	public static Document buildDocument(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
		Document doc = createDomDocument();
		String tag = xmlpull.getName();
		Element el = doc.createElement(tag);
		doc.appendChild(el);
		doBuildDomDocument(xmlpull,doc,el);
		return doc;
	}

	/**
	 * On ParserConfigurationException the trace is printed and null is returned.
	 */
	private static Document createDomDocument() {
		Document doc = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = builder.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Printing starts at the document element, so the output is one line of tags with
	 * double-quoted attributes and raw text values.
	 */
	public static String dumpDocument(Document doc) {

		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		printNode(
				doc.getDocumentElement()
				, pw, INTENT);
		return writer.toString();
		
		
	}

	/**
	 * Node types other than document, element and text, such as comments, print nothing.
	 */
	public static void printNode(Node node, PrintWriter pw, String intent) {

		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			pw.print("<xml version=\"1.0\">\n");
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (int i = 0; i < childNodes.getLength(); i++) {
					printNode(childNodes.item(i), pw, intent + INTENT);
				}
			}
			break;
		case Node.ELEMENT_NODE:
			String nodeName = node.getNodeName();
			pw.print("<" + nodeName);
			NamedNodeMap attrMap = node.getAttributes();
			for (int i = 0; i < attrMap.getLength(); i++) {
				Node attr = attrMap.item(i);
				pw.print(" " + attr.getNodeName() + "=\"" + attr.getNodeValue()
						+ "\"");
			}
			pw.print(">");
			NodeList nodes = node.getChildNodes();
			if (nodes != null) {
				for (int i = 0; i < nodes.getLength(); i++) {
					Node curnode = nodes.item(i);

					printNode(curnode, pw, intent + INTENT);
				}
			}

			pw.print("</" + nodeName + ">");

			break;
		case Node.TEXT_NODE:
			pw.print(node.getNodeValue());
			break;
		}
	}
}
