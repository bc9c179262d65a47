package com.mx.braretro;

import static org.junit.Assert.assertEquals;

import com.mx.braretro.xmlhandler.DocumentHandler;
import com.mx.braretro.xmlhandler.XmlParser;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class XmlHandlerTest {
	@Test
	public void documentHandlerGetsTheWholeTreeWithAttributesAndText() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<resources version=\"3\"><item key=\"ua\" url=\"http://127.0.0.1/ua.xml\">first</item>"
				+ "<item key=\"nav\"><sub>deep</sub></item></resources>";
		// A one-element array lets the anonymous handler hand the document out, since a captured
		// local cannot be reassigned.
		final Document[] got = new Document[1];
		new XmlParser(new DocumentHandler() {
			public void handDocument(Document doc) {
				got[0] = doc;
			}
		}).parse(new ByteArrayInputStream(xml.getBytes("utf-8")));

		Element root = got[0].getDocumentElement();
		assertEquals("resources", root.getTagName());
		// getElementsByTagName searches all descendants, so a count of 2 shows the handler got the
		// whole tree and not only the first item.
		assertEquals(2, root.getElementsByTagName("item").getLength());
		Element first = (Element) root.getElementsByTagName("item").item(0);
		assertEquals("http://127.0.0.1/ua.xml", first.getAttribute("url"));
		assertEquals("first", first.getTextContent());
		// The nested sub element proves text two levels down survives parsing.
		assertEquals("deep", root.getElementsByTagName("sub").item(0).getTextContent());
	}
}
