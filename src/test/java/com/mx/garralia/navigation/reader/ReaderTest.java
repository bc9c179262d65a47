package com.mx.garralia.navigation.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.tablet.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the browser against a local HTTP server that serves one news item for the tech channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	static final Uri READER = Uri.parse("content://com.mx.garralia.commonprovider/reader");
	ActivityController<MxBrowserActivity> controller;
	MxBrowserActivity activity;
	HttpServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when building newsUrl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news", ex -> {
			byte[] body = ("{\"total\":1,\"items\":[{\"id\":\"7\",\"title\":\"First story\",\"url\":\"http://127.0.0.1/7\","
					+ "\"brief\":\"one\"}]}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Must be set before the activity is built so that the news page fetches from this server.
		ReaderConfig.newsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
		controller = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER"));
		activity = controller.setup().get();
		// Runs the work that setup posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Opens url as a new page through the activity's new-intent path and returns the page then
	 * shown.
	 */
	Object open(String url) {
		Intent open = new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse(url));
		open.putExtra("appid", "com.mx.garralia.local");
		controller.newIntent(open);
		ShadowLooper.idleMainLooper();
		return activity.getViewManager().getCurrentClient();
	}

	@Test
	public void newsPageLoadsTheChannelFromTheServerAndShowsStoredNews() throws Exception {
		MxReaderChannelNewsClientView page = (MxReaderChannelNewsClientView) open("mx://news/tech");
		// The fetch finishes off the main thread: wait up to 100 × 50 ms = 5 s, idling the looper
		// so its result is delivered.
		for (int i = 0; i < 100 && (page.newsList.getAdapter().getCount() == 0); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// With the server gone, the second open can only list what the first load stored.
		server.stop(0);
		page = (MxReaderChannelNewsClientView) open("mx://news/tech");
		ListView list = page.newsList.listView;
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("First story", title.getText().toString());
	}

	void addSectionAndChannel(int status) {
		open("mx://news/subscribe");
		ContentValues section = new ContentValues();
		section.put("section_id", "tech");
		section.put("title", "Tech");
		section.put("parent_id", "0");
		section.put("icon_url", "rss_bookmark");
		activity.getContentResolver().insert(Uri.withAppendedPath(READER, "0"), section);
		ContentValues channel = new ContentValues();
		channel.put("section_id", "gadgets");
		channel.put("title", "Gadgets");
		channel.put("parent_id", "tech");
		// As the tests below read it, 0 leaves the channel unsubscribed and 1 has it subscribed.
		channel.put("status", status);
		activity.getContentResolver().insert(Uri.withAppendedPath(READER, "0"), channel);
	}

	@Test
	public void subscribePageSubscribesTheTappedChannel() {
		addSectionAndChannel(0);

		MxReaderSubscribeClientView page = (MxReaderSubscribeClientView) open("mx://news/subscribe");
		ListView channels = (ListView) page.findViewById(R.id.news_channel);
		// position 0 is the section title
		channels.performItemClick(null, 1, 0);
		assertTrue(((CheckedTextView) channels.getAdapter().getView(1, null, channels)).isChecked());
		Cursor c = activity.getContentResolver().query(READER, new String[] { "status" }, "section_id='gadgets'", null, null);
		c.moveToFirst();
		// The tap is written through to the provider, not only to the checkbox.
		assertEquals(1, c.getInt(c.getColumnIndex("status")));
		c.close();
	}

	@Test
	public void readerQuickDialShowsSubscribedChannelsAndOpensTheirNews() throws Exception {
		addSectionAndChannel(1);
		MxReaderQuickdialClientView dial = new MxReaderQuickdialClientView(activity);
		// The quick dial fills its list asynchronously; same 5 s wait as above.
		for (int i = 0; i < 100 && dial.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Gadgets", ((TextView) dial.getAdapter().getView(0, null, dial)).getText().toString());
		dial.performItemClick(null, 0, 0);
		// Tapping a channel starts an activity whose data is the news url built from its
		// section_id.
		assertEquals("mx://news/gadgets", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void typedChannelOverAnotherShowsThatChannel() {
		for (String sid : new String[] { "tech", "sports" }) { // stories kept from earlier reading
			ContentValues story = new ContentValues();
			story.put("section_id", sid);
			story.put("item_id", sid + "1");
			story.put("title", sid + " story");
			NewsDatabase.saveItem(story);
			ContentValues section = new ContentValues();
			section.put("section_id", sid);
			section.put("title", sid + " channel");
			section.put("parent_id", "0");
			activity.getContentResolver().insert(Uri.withAppendedPath(READER, "0"), section);
		}
		// The url is typed into the address editor and sent with Enter, the way a user would.
		TextView address = ((ProgressTextView) activity.getSearchComponentView().findViewById(R.id.address_editor_with_progress)).getEditor();
		MxReaderChannelNewsClientView page = null;
		for (String url : new String[] { "mx://news/tech", "mx://news/sports" }) {
			address.setText(url);
			address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			ShadowLooper.idleMainLooper();
			page = (MxReaderChannelNewsClientView) activity.getViewManager().getCurrentClient();
		}
		ListView list = page.newsList.listView;
		// Only the sports story is listed: the page must not keep the tech channel's news.
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("sports story", title.getText().toString());
		// The page title comes from the section row's title.
		assertEquals("sports channel", page.getTitle());
	}
}
