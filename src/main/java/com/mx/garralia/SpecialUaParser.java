/*
 * Reads the special user agent XML into the manager's site list. The document has a
 * special_ua_sites root holding site_item elements, each with ua_type and ua_scope attributes and
 * the host as text. Any other root leaves the list unchanged. Entries are appended, so a second
 * parse adds duplicates.
 */
package com.mx.garralia;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.braretro.xml.XmlDocumentHandler;

final class SpecialUaParser extends XmlDocumentHandler
{
    final SpecialUaManager manager;

    SpecialUaParser(SpecialUaManager specialuamanager)
    {
        super();
        manager = specialuamanager;
    }

    @Override
    public final void handleDocument(Document document)
    {
        Element element = document.getDocumentElement();
        if (!"special_ua_sites".equals(element.getNodeName()))
            return;
        NodeList nodeList = element.getElementsByTagName("site_item");
        int length = nodeList.getLength();
        int i = 0;
        while (i < length) {
            Element element1 = (Element) nodeList.item(i);
            String uaType = element1.getAttribute("ua_type");
            String uaScope = element1.getAttribute("ua_scope");

            // Each site_item must have a text child; its value is trimmed to form the host.
            String host = element1.getFirstChild().getNodeValue().trim();
            manager.uaSites.add(new UaSiteItem(manager, host, uaType, uaScope));
            i++;
        }
    }
}
