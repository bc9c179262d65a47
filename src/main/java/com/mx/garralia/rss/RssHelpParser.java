/*
 * Builds a help list once, in a lazily created singleton, by parsing the "rsshelp" resource file
 * with XmlParser and an inner pull handler. The constructor parses right away; a missing file or a
 * parse failure leaves the list empty or partly filled. On each item start tag the handler creates
 * an RssItem. It fills the title from the title tag and the description from the desc tag, and
 * appends the item at the item end tag.
 */
package com.mx.garralia.rss;

import com.mx.garralia.UpdateManager;
import com.mx.garralia.rss.RssDataStructure.RssItem;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.braretro.xmlhandler.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssHelpParser {

	private static RssHelpParser mRssHelpRparse = null;
	private List<RssItem> mRssItemArray = new ArrayList<RssItem>();
	/**
	 * The entry being filled, shared across handler callbacks between an item's start and end
	 * tags.
	 */
	private RssItem mRssItem;
	private File mRssHelpFile;

	public RssHelpParser() {
		// The handler is an inner class, so its callbacks write straight into this instance's
		// mRssItem and mRssItemArray.
		XmlParser mRssHelpParser = new XmlParser(new MyRssHelpHandler());
		try {
			mRssHelpFile = new File(UpdateManager.getInstance().getResourceFileName("rsshelp"));
			if (mRssHelpFile == null || !mRssHelpFile.exists()) {
				return;
			}
			mRssHelpParser.parse(new FileInputStream(mRssHelpFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RssHelpParser getInstance() {
		if (mRssHelpRparse == null) {
			mRssHelpRparse = new RssHelpParser();
		}
		return mRssHelpRparse;
	}

	public List<RssItem> getRssItemArray() {
		return mRssItemArray;
	}

	class MyRssHelpHandler extends XmlHandlerBase {
		protected MyRssHelpHandler() {
			super();
		}

		@Override
		public void doParse(XmlPullParser xmlpull, int eventType) {
			String nodeName;
			if (eventType == XmlPullParser.START_TAG) {
				nodeName = xmlpull.getName();
				if (nodeName.equals("item")) {
					mRssItem = new RssItem();
				} else if (nodeName.equals("title")) {
					try {
						// nextText consumes the text and moves to the matching end tag. A read
						// error is printed and leaves the title unset.
						mRssItem.title = xmlpull.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (nodeName.equals("desc")) {
					try {
						mRssItem.description = xmlpull.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// The item is appended only here, so an entry is added only once its closing tag
				// is reached.
				if (xmlpull.getName().equalsIgnoreCase("item")) {
					mRssItemArray.add(mRssItem);
				}
			}
		}
	}
}
