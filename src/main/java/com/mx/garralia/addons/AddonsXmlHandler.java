/*
 * Handles the downloaded add-on list document. For a root named addons, it turns each addon
 * element into an AddonInfo and reports it to the view with a progress value. It also collects
 * icon URLs not yet cached, then marks loading finished and starts the icon load. Documents with
 * any other root are ignored.
 */
package com.mx.garralia.addons;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.braretro.xml.XmlDocumentHandler;

final class AddonsXmlHandler extends XmlDocumentHandler
{
	final MxAddonsListClientView view;
	
	AddonsXmlHandler(MxAddonsListClientView view) {
		this.view = view;
	}
	
	@Override
	public final void handleDocument(Document doc)
	{
		Element root = doc.getDocumentElement();
		if ("addons".equals(root.getNodeName()))
		{
			// 80 is the progress reached once the document is parsed; items fill the rest up to
			// 100.
			view.notifyUpdateProgress(80);
			NodeList appinfos = root.getElementsByTagName("addon");
			int apps = appinfos.getLength();
			if (apps > 0)
			{
				ArrayList<String> iconUrls = new ArrayList<String>();
				for (int index = 0; index < apps; index++)
				{
					Element item = (Element) appinfos.item(index);
					AddonInfo addonInfo = new AddonInfo(item);
					// Progress runs from 80 to 100 over the items: 4 items give 85, 90, 95 and
					// 100.
					MxAddonsListClientView.onFoundProduct(view, addonInfo, ((index + 1)
							* (100 - 80) / apps) + 80);
					if (addonInfo.iconUrl != null
							&& !"".equals(addonInfo.iconUrl))
					{
						// URLs already in the adapter's icon map are not fetched again.
						if (!view.adapter.icons.containsKey(addonInfo.iconUrl))
						{
							iconUrls.add(addonInfo.iconUrl);
						}
					}
				}

				view.notifyLoadFinish();
				MxAddonsListClientView.loadIcons(view, iconUrls);
			}
			else
			{
				view.notifyLoadFinish();
			}
		}
	}
}
