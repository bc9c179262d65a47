package com.mx.garralia.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.braretro.DatabaseManager;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {
	/**
	 * Exactly two items; tests count on two after one subscribe.
	 */
	static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local News</title>"
			+ "<item><title>First story</title><link>http://127.0.0.1/1</link>"
			+ "<pubDate>Mon, 07 Dec 2026 10:00:00 GMT</pubDate><description>one</description></item>"
			+ "<item><title>Second story</title><link>http://127.0.0.1/2</link>"
			+ "<pubDate>Tue, 08 Dec 2026 10:00:00 GMT</pubDate><description>two</description></item>"
			+ "</channel></rss>";
	HttpServer server;
	String base;
	MxBrowserActivity browser;
	/**
	 * Static and volatile because the server handler reads it on the server's thread while tests
	 * swap it; start() resets it so a swap never reaches the next test.
	 */
	static volatile String feed = FEED;

	static HttpServer serve() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the bound port.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// Every path but /feed.xml returns an HTML page with no feed, which the refusal test
			// relies on.
			byte[] body = (ex.getRequestURI().getPath().equals("/feed.xml") ? feed
					: "<html><body>no feed here</body></html>").getBytes("UTF-8");
			// The content length is the byte count of the UTF-8 body, not the string length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		return s;
	}

	@Before
	public void start() throws Exception {
		feed = FEED;
		server = serve();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Databases left open by an earlier test are closed before the browser opens them again.
		DatabaseManager.getInstance().closeAll();
		// the user starts the browser (it opens the home page), then the reader
		browser = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		// Stopped with no delay; each test binds a new server on a new port.
		server.stop(0);
	}

	/**
	 * Depth-first search of the view tree, root included, for the first view of the class; null
	 * when none matches.
	 */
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
		// Reset so the wait below ends on the first toast of this submit, whether it reports
		// success or refusal.
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// At most 100 polls of 100 ms, about 10 s, draining the main looper so posted results
		// arrive; it returns even when no toast came.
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

	static int channelId(String title) {
		Cursor c = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance().getUserDb());
		// Stays -1 when no channel has the title; with duplicate titles the last row wins.
		int id = -1;
		while (c.moveToNext()) {
			if (title.equals(c.getString(c.getColumnIndex("title")))) {
				id = c.getInt(c.getColumnIndex("_id"));
			}
		}
		c.close();
		return id;
	}

	static boolean waitFor(String channel, String item) throws Exception {
		// Same 10 s poll as subscribe; the final read still counts an item that arrived on the
		// last pass.
		for (int i = 0; i < 100 && !items(channel).contains(item); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return items(channel).contains(item);
	}

	/**
	 * FEED with a third item added, so only a second fetch can bring "Third story".
	 */
	static final String MORE = FEED.replace("</channel>", "<item><title>Third story</title><pubDate>Wed, 09 Dec 2026 10:00:00 GMT</pubDate>"
			+ "<link>http://127.0.0.1/3</link><description>three</description></item></channel>");

	static List<String> items(String channel) {
		List<String> out = new ArrayList<String>();
		Cursor c = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance().getUserDb());
		while (c.moveToNext()) {
			if (channel.equals(c.getString(c.getColumnIndex("title")))) {
				// Items of every channel with that title are gathered.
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
		// Counted first, so channels already in the database do not spoil the check.
		int before = channels().size();
		// A url without a scheme and a reachable page that holds no feed must both give the same
		// refusal toast.
		subscribe("www.no-scheme.example/feed");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		subscribe(base + "/page.html");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertEquals(before, channels().size());
		assertFalse(channels().contains("Local News"));
	}

	@Test
	public void theMainScreenCommandOpensTheReader() {
		// Cleared so the next started activity is the one the command starts, not one from setup.
		shadowOf(browser).clearNextStartedActivities();
		browser.handleDefaultCommand(32819, null);
		assertEquals(RssActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readingAnItemOpensItInTheBrowserAndMarksItRead() throws Exception {
		subscribe(base + "/feed.xml");
		int id = channelId("Local News");
		RssActivity a = Robolectric.buildActivity(RssActivity.class,
				new Intent("com.mx.rsswidget.OPEN_RSS_CHANNEL_LIST").putExtra("channel_id", id)).setup().get();
		ListView list = find(find(a.getWindow().getDecorView(), RssChannelItemListView.class), ListView.class);
		// Lays out the rows so getChildAt(0) is not null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("com.mx.garralia.OPEN_URL", open.getAction());
		assertTrue(open.getStringExtra("url").startsWith("http://127.0.0.1/"));
		// Two items, one opened: one stays unread.
		assertEquals(1, RssDbWrapper.getChannelItemUnreadByChannelId(BrowserDatabase.getInstance().getUserDb(), id));
	}

	@Test
	public void refreshFetchesTheFeedsAgain() throws Exception {
		RssChannelListView list = subscribe(base + "/feed.xml");
		// Swapped after the subscribe, so the first fetch saw two items and only a new fetch
		// brings the third.
		feed = MORE;
		list.handleCommand(32823, null);
		assertTrue(waitFor("Local News", "Third story"));
	}

	@Test
	public void channelMenuMarksAllReadThenDeletes() throws Exception {
		RssChannelListView list = subscribe(base + "/feed.xml");
		int id = channelId("Local News");
		MxListView lv = find(list, MxListView.class);
		// The listener field is private and read by reflection; renaming it breaks this test.
		Field f = MxListView.class.getDeclaredField("mxContextMenuListener");
		f.setAccessible(true);
		MxContextMenu.MxContextMenuListener l = (MxContextMenu.MxContextMenuListener) f.get(lv);
		// Position 0, with the channel's row id as the item id.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(lv, 0, id);
		MxContextMenu menu = new MxContextMenu((ViewGroup) lv.getRootView(), l);
		l.onCreateMxContextMenu(menu, lv, info);
		l.onMxMenuItemClick(menu.getItemById(32827), info);
		// Marking read is checked before the delete, since the channel's unread count is gone
		// afterwards.
		assertEquals(0, RssDbWrapper.getChannelItemUnreadByChannelId(BrowserDatabase.getInstance().getUserDb(), id));
		l.onMxMenuItemClick(menu.getItemById(32828), info);
		assertFalse(channels().contains("Local News"));
	}

	@Test
	public void theTwoHourlyAlarmUpdatesTheFeeds() throws Exception {
		subscribe(base + "/feed.xml");
		feed = MORE;
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("rss_auto_update_settings", "auto_update").commit();
		ShadowAlarmManager am = shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms()) {
			// 1000 * 60 * 120 = 7,200,000 ms, two hours; the last alarm with that interval is
			// taken, and alarm stays null if none matches.
			if (s.interval == 1000L * 60 * 120) {
				alarm = s;
			}
		}
		// Fires the alarm's PendingIntent directly instead of advancing the clock.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertTrue(waitFor("Local News", "Third story"));
	}
}
