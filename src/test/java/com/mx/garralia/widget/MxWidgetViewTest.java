package com.mx.garralia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxQRcodeCaptureActivity;
import com.mx.garralia.R;
import com.mx.garralia.navigation.reader.NewsDatabase;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MxWidgetViewTest {

	/** the user has subscribed to a channel in the browser's reader */
	private static Application subscribed() {
		Application app = RuntimeEnvironment.getApplication();
		((MxBrowser) app).initialize();
		// The reader database is queried once, cursor closed, before the provider insert below.
		NewsDatabase.queryChannels().close();
		ContentValues values = new ContentValues();
		values.put("section_id", "tech");
		values.put("parent_id", "news");
		// Section tech under news with status 1 forms the subscription that section_id='tech'
		// reads back below.
		values.put("status", 1);
		app.getContentResolver().insert(Uri.parse("content://com.mx.garralia.commonprovider/reader/0"), values);
		return app;
	}

	@Test
	public void theLaunchersBroadcastDownloadsTheSubscribedNewsAndAsksTheWidgetToUpdate() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news", ex -> {
			byte[] body = "{\"total\":1,\"items\":[{\"id\":\"8\",\"title\":\"Fresh story\"}]}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// A static address, pointed at the local server before the app is initialized.
		ReaderConfig.newsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
		Application app = subscribed();
		// Widget id 5 must come back in the update broadcast.
		app.sendBroadcast(new Intent("com.sytadex.go.launcherex.gowidget").putExtra("com.sytadex.go.golauncherex.widgetid", 5));
		Intent update = null;
		// At most 100 polls of 50 ms, draining the looper, until the update broadcast is seen.
		for (int i = 0; i < 100 && update == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("com.sytadex.go.golauncherex.gowidget.updateview".equals(sent.getAction())) {
					update = sent;
				}
			}
		}
		server.stop(0);
		assertEquals(5, update.getIntExtra("com.sytadex.go.golauncherex.widgetid", -1));
		Cursor stories = app.getContentResolver().query(Uri.parse("content://com.mx.garralia.commonprovider/reader_item"),
				new String[] { "title" }, "section_id='tech'", null, null);
		assertTrue(stories.moveToFirst());
		assertEquals("Fresh story", stories.getString(0));
		stories.close();
	}

	@Test
	public void goWidgetShowsReaderNewsOpensThemScansAndSearches() {
		Application app = subscribed();
		// the channel holds a story
		ContentValues values = new ContentValues();
		values.put("section_id", "tech");
		values.put("item_id", "7");
		values.put("title", "First story");
		values.put("creator", "Daily");
		// A single item, so the unread mark must read "1".
		app.getContentResolver().insert(Uri.parse("content://com.mx.garralia.commonprovider/reader_item"), values);

		// GO Launcher (stand-in): an activity that inflates the widget, shows it and starts it
		Activity launcher = Robolectric.setupActivity(Activity.class);
		MxWidgetView widget = (MxWidgetView) LayoutInflater.from(launcher).inflate(R.layout.mx_gowidget, null);
		launcher.setContentView(widget);
		Bundle args = new Bundle();
		args.putInt("gowidget_Id", 5);
		widget.onStart(args);
		// 200 ms of looper time, so posts delayed by onStart have run before the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		TextView title = (TextView) widget.findViewById(R.id.mx_rss_title);
		assertEquals("First story", title.getText().toString());
		TextView unread = (TextView) widget.findViewById(R.id.mx_unreaded_flag);
		assertEquals("1", unread.getText().toString());
		assertNotNull(((ImageView) widget.findViewById(R.id.mx_search_icon)).getDrawable());

		// Opening the story starts the channel page and hides the unread mark.
		title.performClick();
		assertEquals("mx://news/tech", shadowOf(launcher).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, unread.getVisibility());
		// with the box empty the button scans a QR code, with text it searches
		widget.findViewById(R.id.mx_gowidget_search_qr).performClick();
		assertEquals(MxQRcodeCaptureActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		((EditText) widget.findViewById(R.id.mx_search_text)).setText("cats");
		widget.findViewById(R.id.mx_gowidget_search_qr).performClick();
		// The typed text becomes the q parameter of the search address.
		assertEquals("http://www.google.com/search?q=cats", shadowOf(launcher).getNextStartedActivity().getDataString());
	}
}
