package com.mx.garralia.rss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.mx.braretro.DatabaseManager;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RssWidgetTest {

	@Test
	public void widgetUpdateShowsAnItemOfAChannelAddedToTheWidget() throws Exception {
		DatabaseManager.getInstance().closeAll();
		// what the splash screen does on start
		((MxBrowser) org.robolectric.RuntimeEnvironment.getApplication()).initialize();
		ShadowLooper.idleMainLooper();
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		RssDbWrapper.insertRssChannel(db, "Local News", "http://127.0.0.1:9/feed.xml", 2);
		int channel = RssDbWrapper.getMaxIdFromChannel(db);
		RssDbWrapper.addToRssWidget(db, channel);
		RssDbWrapper.insertToChannelItem(db, channel, "First story", "http://127.0.0.1/1", 0L, "one", 0);

		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
		int id = awm.createWidget(RssWidget.class, R.layout.wg_only_rss);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RssUpdateService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(RssUpdateService.class, started).create().startCommand(0, 1);
		View view = null;
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			view = awm.getViewFor(id);
			if ("First story".equals(((TextView) view.findViewById(R.id.wg_olny_rss_title)).getText().toString())) {
				break;
			}
		}
		assertEquals("First story", ((TextView) view.findViewById(R.id.wg_olny_rss_title)).getText().toString());
		assertEquals("one", ((TextView) view.findViewById(R.id.wg_olny_rss_description)).getText().toString());
	}
}
