/*
 * Turns a parsed add-on catalog into AddonInfo entries. When the root element is named addons,
 * every addon element beneath it, at any depth, becomes an AddonInfo appended to
 * clientView.products, which is not cleared first.
 */
package com.mx.garralia.addons;

import com.mx.braretro.xml.XmlDocumentHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class AddonsXmlCallback extends XmlDocumentHandler {
	
	final MxExistsAddonsClientView clientView;

	AddonsXmlCallback(MxExistsAddonsClientView view) {
		this.clientView = view;
	}
	
	@Override
	public final void handleDocument(Document doc) {
		Element rootElem = doc.getDocumentElement();
		if ("addons".equals(rootElem.getNodeName())) {
			NodeList nodes = rootElem.getElementsByTagName("addon");
			int c = nodes.getLength();
			if (c <= 0)
				return;
			for (int i = 0;i < c;++i) {
				Element node = (Element) nodes.item(i);
				AddonInfo info = new AddonInfo(node);
				clientView.products.add(info);
			}
		}
	}	

}
