/*
 * Turns a map into an XML string with Android's XmlSerializer and returns null if writing fails.
 */
package com.mx.braretro.xmlhandler;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/** Writes a flat XML document: a root element holding one element per map entry. */
public final class XmlWriter {

	public static String buildXml(String rootName, Map<String, String> values) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.startTag(null, rootName);
			// A null map gives just an empty root element.
			if (values != null) {
				// Elements follow the map's iteration order, and keys become tag names as they
				// stand.
				for (Map.Entry<String, String> e : values.entrySet()) {
					serializer.startTag(null, e.getKey());
					// A null value becomes an empty element.
					serializer.text(e.getValue() == null ? "" : e.getValue());
					serializer.endTag(null, e.getKey());
				}
			}
			serializer.endTag(null, rootName);
			serializer.endDocument();
			return writer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
