/*
 * Runs the market pages inside the real main screen and checks both what they display and what
 * they asked the server. setUp starts LocalGfanServer and points the JVM's HTTP proxy properties
 * at it, and each test first tells the server which answer to give per request name. The helpers
 * find the current client view's list, poll until loaded rows appear and read TextViews by id,
 * while server.requests records each request in the order received. tearDown removes download
 * records and the proxy settings so later tests see neither.
 */
package com.mx.garralia.app.gfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.download.DownloadStatus;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The market (mx://market) from the main screen, against the local app-store stand-in reached as the device's proxy. */
@RunWith(RobolectricTestRunner.class)
public class GfanMarketTest {
	/**
	 * One product's attributes shared by several answers: price 0 is shown with the free-price
	 * label, and icon_url is empty.
	 */
	private static final String PRODUCT = "p_id=\"5\" source_type=\"1\" name=\"Chess\" author_name=\"Ann\" price=\"0\" pay_category=\"1\""
			+ " rating=\"40\" icon_url=\"\" app_size=\"2048\"";
	private LocalGfanServer server;
	private MxBrowserActivity a;

	@Before
	public void setUp() throws Exception {
		server = new LocalGfanServer();
		// The http.proxyHost and http.proxyPort properties route plain HTTP connections made in
		// the JVM through the local server.
		System.setProperty("http.proxyHost", server.host());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		a = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		// Clears the download records, which the download test leaves behind.
		a.getContentResolver().delete(DownloadStatus.CONTENT_URI, null, null);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private MxBrowserClientView current() {
		return (MxBrowserClientView) a.getViewManager().getCurrentClient();
	}

	private static ListView list(View v) {
		// Depth-first: the first ListView in child order wins, or null when there is none.
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Waits for the current view's list to show its first row (after the logo header), returns it, and taps it if asked. */
	private View firstRow(boolean tap) throws InterruptedException {
		ListView list = null;
		// Keeps waiting while the list is absent or holds only header and footer rows, for up to
		// 200 rounds of 20 ms, idling the looper so loaded data reaches the adapter.
		for (int i = 0; i < 200 && (list == null || list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			list = list(current());
		}
		// Position 1 is the first data row because position 0 is the logo header.
		View row = list.getAdapter().getView(1, null, list);
		if (tap) list.performItemClick(row, 1, 0);
		return row;
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void homeGroupsListCategoriesAndTopicsAndTheirApps() throws Exception {
		server.answer("getCategory", "<response><categorys><category category_id=\"7\" category_name=\"Tools\"/></categorys></response>");
		server.answer("getProducts", "<response><products total_size=\"1\" end_position=\"0\"><product " + PRODUCT + "/></products></response>");
		a.openUrl("mx://market?target=home", false);
		View app = current().findViewById(R.id.gfan_app);
		assertEquals(a.getString(R.string.gfan_app), text(app, R.id.gfan_item_name));
		app.performClick();

		// The first request must be getCategory for the app group; tapping Tools then sends
		// getProducts with its id 7.
		assertEquals("Tools", text(firstRow(true), R.id.gfan_item_name));
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("getCategory: ")
				&& server.requests.get(0).contains("<category_cord>app</category_cord>"));
		View product = firstRow(false);
		assertEquals("Chess", text(product, R.id.app_name));
		assertEquals(a.getString(R.string.gfan_price_free), text(product, R.id.app_price));
		assertTrue(server.requests.get(1), server.requests.get(1).startsWith("getProducts: ")
				&& server.requests.get(1).contains("<category_id>7</category_id>"));

		// recommended apps: the topic group lists topics, a topic its apps
		server.answer("getTopic", "<response><topics><topic id=\"3\" name=\"Top\" icon_url=\"\"/></topics></response>");
		server.answer("getRecommendProducts", "<response><products total_size=\"1\" end_position=\"0\"><product " + PRODUCT + "/></products></response>");
		// Requests 2 and 3 follow: the topic list, then the topic's apps with topic id 3 sent as
		// type.
		a.openUrl("mx://market?target=home", true);
		current().findViewById(R.id.gfan_topic).performClick();
		firstRow(true);
		assertEquals("Chess", text(firstRow(false), R.id.app_name));
		assertTrue(server.requests.toString(), server.requests.get(2).startsWith("getTopic: ")
				&& server.requests.get(3).startsWith("getRecommendProducts: ") && server.requests.get(3).contains("<type>3</type>"));
	}

	@Test
	public void searchButtonReadiesTheAddressBarAndAKeywordListsResults() throws Exception {
		server.answer("search", "<response><products total_size=\"1\" end_position=\"0\"><product " + PRODUCT + "/></products></response>");
		a.openUrl("mx://market", false);
		MxBrowserClientView home = current();
		home.handleCommand(R.drawable.m_menu_find, null);
		ProgressTextView address = (ProgressTextView) a.getSearchComponentView().findViewById(R.id.address_editor_with_progress);
		assertEquals(a.getString(R.string.gfan_search_hint), address.getEditor().getHint().toString());

		// An empty address is consumed by the market view itself, which stays current.
		assertTrue(home.consumeUrl(""));
		assertSame(home, current());
		a.loadUrl("chess", false); // typed in the address bar
		assertEquals("Chess", text(firstRow(false), R.id.app_name));
		// The keyword led to exactly one request.
		assertEquals(1, server.requests.size());
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("search: ")
				&& server.requests.get(0).contains("<keyword>chess</keyword>"));
	}

	@Test
	public void productDetailShowsTheAppAndDownloadsItsPackage() throws Exception {
		// Downloads go to a new temporary directory, and the server serves the package bytes under
		// chess.apk.
		File dir = Files.createTempDirectory("market").toFile();
		BrowserPreferences.getInstance().downloadsDir = dir.getPath() + "/";
		server.file("chess.apk", "PK-chess".getBytes());
		server.answer("getProductDetail", "<response><product " + PRODUCT + " version_name=\"1.2\" download_count=\"9\""
				+ " long_description=\"All about chess\" uses_permission=\"com.example.chat.READ\"/></response>");
		PermissionInfo chat = new PermissionInfo(); // a permission another app declares: its label is in that app
		chat.name = "com.example.chat.READ";
		chat.packageName = "com.example.chat";
		chat.labelRes = 0x7f0a0001;
		// nonLocalizedLabel is the text the permission row must show.
		chat.nonLocalizedLabel = "read your chats";
		shadowOf(a.getPackageManager()).addPermissionInfo(chat);
		// The download URL points back at the same server; filemd5 is empty.
		server.answer("getDownloadUrl", "<response><download_info p_id=\"5\" url=\"http://127.0.0.1:" + server.port()
				+ "/chess.apk\" filemd5=\"\"/></response>");
		a.openUrl("mx://market?pid=5&source_type=1&title=Chess", false);
		View detail = current();
		// Polls up to 200 rounds of 20 ms until the detail answer fills the app name.
		for (int i = 0; i < 200 && text(detail, R.id.app_name).length() == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Chess", text(detail, R.id.app_name));
		assertTrue(server.requests.get(0), server.requests.get(0).contains("<p_id>5</p_id>"));
		assertEquals("read your chats", text(((ViewGroup) detail.findViewById(R.id.app_normal_permisions)).getChildAt(0), R.id.history_title));

		detail.findViewById(R.id.app_download).performClick();
		// The saved file is named after the product name Chess, not after the URL's chess.apk.
		File apk = new File(dir, "Chess.apk");
		String status = null;
		// Polls the download provider for up to 5 seconds until its status column reads 200.
		for (int i = 0; i < 250 && !"200".equals(status); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			Cursor c = a.getContentResolver().query(DownloadStatus.CONTENT_URI, new String[] { "status" }, null, null, null);
			status = c.moveToFirst() ? c.getString(0) : null;
			c.close();
		}
		assertEquals("200", status);
		assertEquals("PK-chess", new String(Files.readAllBytes(apk.toPath())));
	}
}
