package com.mx.garralia.app.gfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mx.braretro.xmlhandler.DocumentHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class GfanMarketTest {
	private LocalGfanServer server;

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop();
	}

	/** The market's category request goes out TEA-encrypted and its encrypted answer is read back. */
	@Test
	public void categoryRequestRoundTripsThroughTheMarket() throws Exception {
		server = new LocalGfanServer();
		server.answer("getCategory", "<response><categorys><category category_id=\"7\" category_name=\"Tools\"/></categorys></response>");
		System.setProperty("http.proxyHost", server.host());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GfanHelper store = GfanHelper.getInstance();
		store.setUp(activity);
		GfanHelper.RequsetArgs args = store.getGroupRequsetArgs("app", false);
		final Document[] got = new Document[1];
		XmlRequestGfan request = new XmlRequestGfan(null, args.url, args.content, null, new DocumentHandler() {
			@Override
			public void handDocument(Document doc) {
				got[0] = doc;
			}
		});
		request.onPreExecute();
		request.doTaskInBackground();

		assertEquals(1, server.requests.size());
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("getCategory: ")
				&& server.requests.get(0).contains("<category_cord>app</category_cord>"));
		Element category = (Element) got[0].getElementsByTagName("category").item(0);
		GfanHelper.GroupItemInfo info = store.findGroupItem(category, true);
		assertEquals("Tools", info.name);
		assertEquals("7", info.id);
	}
}
