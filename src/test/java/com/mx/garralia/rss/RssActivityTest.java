package com.mx.garralia.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.braretro.DatabaseManager;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {
	static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local News</title>"
			+ "<item><title>First story</title><link>http://127.0.0.1/1</link>"
			+ "<pubDate>Mon, 07 Dec 2026 10:00:00 GMT</pubDate><description>one</description></item>"
			+ "<item><title>Second story</title><link>http://127.0.0.1/2</link>"
			+ "<pubDate>Tue, 08 Dec 2026 10:00:00 GMT</pubDate><description>two</description></item>"
			+ "</channel></rss>";
	HttpServer server;
	String base;

	static HttpServer serve(final String feed) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] body = (ex.getRequestURI().getPath().equals("/feed.xml") ? feed
					: "<html><body>no feed here</body></html>").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		return s;
	}

	@Before
	public void start() throws Exception {
		server = serve(FEED);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		DatabaseManager.getInstance().closeAll();
		// the user starts the browser (it opens the home page), then the reader
		Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Adds a feed through the reader's "add feed" dialog and waits for the update task to answer. */
	static RssChannelListView subscribe(String url) throws Exception {
		RssActivity a = Robolectric.buildActivity(RssActivity.class, new Intent()).setup().get();
		ShadowLooper.idleMainLooper();
		RssChannelListView list = find(a.getWindow().getDecorView(), RssChannelListView.class);
		list.handleCommand(32831, null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.rss_feed_url)).setText(url);
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return list;
	}

	static List<String> channels() {
		List<String> out = new ArrayList<String>();
		Cursor c = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance().getUserDb());
		while (c.moveToNext()) {
			out.add(c.getString(c.getColumnIndex("title")));
		}
		c.close();
		return out;
	}

	static List<String> items(String channel) {
		List<String> out = new ArrayList<String>();
		Cursor c = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance().getUserDb());
		while (c.moveToNext()) {
			if (channel.equals(c.getString(c.getColumnIndex("title")))) {
				Cursor i = RssDbWrapper.getChannelItemByChannelId(BrowserDatabase.getInstance().getUserDb(),
						c.getInt(c.getColumnIndex("_id")));
				while (i.moveToNext()) {
					out.add(i.getString(i.getColumnIndex("title")));
				}
				i.close();
			}
		}
		c.close();
		return out;
	}

	@Test
	public void subscribingToAFeedListsTheChannelAndItsItems() throws Exception {
		subscribe(base + "/feed.xml");
		assertTrue(channels().contains("Local News"));
		List<String> items = items("Local News");
		assertEquals(2, items.size());
		assertTrue(items.contains("First story") && items.contains("Second story"));
	}

	@Test
	public void badUrlOrPageWithoutFeedIsRefused() throws Exception {
		String refused = org.robolectric.RuntimeEnvironment.getApplication()
				.getString(R.string.wg_rss_add_new_feed_validate_faile);
		int before = channels().size();
		subscribe("www.no-scheme.example/feed");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		subscribe(base + "/page.html");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertEquals(before, channels().size());
		assertFalse(channels().contains("Local News"));
	}
}
