package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxURIDefine;
import com.mx.garralia.tablet.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The jokes channel (mx://haha) from the main screen, its site served by a local server reached as the device's proxy. */
@RunWith(RobolectricTestRunner.class)
public class MxHahaClientViewTest {
	private HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A request sent through a proxy carries the full URL, so the host can be checked
				// here.
				String uri = ex.getRequestURI().toString();
				if (!uri.startsWith("http://www.haha.mx/")) { // the browser's own start-up requests
					// -1 means the response has no body.
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				requests.add(uri);
				// The page number from the query; the item id is pn followed by "0", e.g. pn=2
				// gives id "20" and content "Joke 2".
				String pn = uri.replaceAll(".*pn=(\\d+).*", "$1");
				byte[] xml = ("<haha><item id=\"" + pn + "0\" pub_date=\"2012-01-02 03:04:05\"><content>Joke " + pn
						+ "</content><publisher name=\"Ann\" icon=\"\"/></item></haha>").getBytes("UTF-8");
				ex.sendResponseHeaders(200, xml.length);
				ex.getResponseBody().write(xml);
				ex.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Waits until the list holds n jokes (between the logo header and the footer); returns the text of the last. */
	private static String lastJoke(ListView list, int n) throws InterruptedException {
		// n + 2 counts the logo header and the footer, e.g. one joke needs 3 rows; waits up to 250
		// × 20 ms = 5 s.
		for (int i = 0; i < 250 && list.getCount() < n + 2; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Position n is the n-th joke, because position 0 is the header.
		View row = list.getAdapter().getView(n, null, list);
		return ((TextView) row.findViewById(R.id.haha_content)).getText() + " by "
				+ ((TextView) row.findViewById(R.id.haha_publisher)).getText();
	}

	@Test
	public void jokesLoadPageOnAndCopyFromTheContextMenu() throws Exception {
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		ShadowLooper.idleMainLooper();
		a.openUrl(MxURIDefine.HAHA_URL, false);
		MxHahaClientView view = (MxHahaClientView) a.getViewManager().getCurrentClient();
		ListView list = null;
		for (int i = 0; list == null; i++) {
			list = view.getChildAt(i) instanceof ListView ? (ListView) view.getChildAt(i) : null;
		}
		assertEquals("Joke 1 by Ann", lastJoke(list, 1));
		// The first page is pn=1, ten items per page.
		assertEquals("http://www.haha.mx/mobile_api.php?pn=1&type=1&pagesize=10", requests.get(0));

		// The last position is the footer that loads the next page.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(a.getString(R.string.haha_more_content), ((TextView) footer.findViewById(R.id.nextpage)).getText().toString());
		footer.performClick();
		assertEquals("Joke 2 by Ann", lastJoke(list, 2));
		assertEquals("http://www.haha.mx/mobile_api.php?pn=2&type=1&pagesize=10", requests.get(1));

		// long press on the first joke, then "copy" in its context menu
		View row = list.getAdapter().getView(1, null, list);
		// performLongPress is not public in AbsListView, so it is called through reflection to
		// open the view's context menu.
		Method longPress = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
		longPress.setAccessible(true);
		longPress.invoke(list, row, 1, 1L);
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.context_menu_grid_view);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MxMenuItemImpl) menu.getAdapter().getItem(i)).getCommandId() == R.id.haha_copy) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the joke's content is copied, without the publisher.
		assertEquals("Joke 1", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
