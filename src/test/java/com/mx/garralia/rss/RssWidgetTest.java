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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.mx.garralia.MxBrowserActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RssWidgetTest {

	/**
	 * Databases from an earlier test are closed, then the app is initialized and posted work
	 * drained.
	 */
	static void start() {
		DatabaseManager.getInstance().closeAll();
		// what the splash screen does on start
		((MxBrowser) org.robolectric.RuntimeEnvironment.getApplication()).initialize();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void widgetUpdateShowsAnItemOfAChannelAddedToTheWidget() throws Exception {
		start();
		SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
		RssDbWrapper.insertRssChannel(db, "Local News", "http://127.0.0.1:9/feed.xml", 2);
		// The newest channel has the highest id, so this is the row just inserted.
		int channel = RssDbWrapper.getMaxIdFromChannel(db);
		RssDbWrapper.addToRssWidget(db, channel);
		RssDbWrapper.insertToChannelItem(db, channel, "First story", "http://127.0.0.1/1", 0L, "one", 0);

		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget must start RssUpdateService.
		int id = awm.createWidget(RssWidget.class, R.layout.wg_only_rss);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RssUpdateService.class.getName(), started.getComponent().getClassName());

		// Robolectric does not run started services, so the service is built and given the
		// recorded intent by hand.
		Robolectric.buildService(RssUpdateService.class, started).create().startCommand(0, 1);
		View view = null;
		// The update runs off the main thread: at most 50 polls of 100 ms, draining the looper,
		// until the title shows.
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

	@Test
	@Config(qualifiers = "zh")
	public void weatherShowsOnTheWidgetAndItsTapOpensTheWeatherPage() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "0\nBeijing\n7\n1|9|sunny\n2|10|cloudy\n".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Application app = RuntimeEnvironment.getApplication();
		// Written before the properties are reset below, so they are read from these settings.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weather_city_id", "101")
				.putString("weather", base + "/weather").putString("weatherpartner", base + "/get?CityID=").commit();
		// the properties keep the addresses for the life of the process: this one starts with the settings above
		ReflectionHelpers.setStaticField(com.mx.garralia.MxBrowserProperties.class, "WEATHER_URL", null);
		ReflectionHelpers.setStaticField(com.mx.garralia.MxBrowserProperties.class, "WEATHER_PARTNER_URL", null);
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
		int id = awm.createWidget(RssWidget.class, R.layout.wg_rss);
		shadowOf(app).clearStartedServices();
		// The receiver is called directly with the weather action and must start the service with
		// that action.
		new RssWidget().onReceive(app, new Intent("com.mx.garralia.weather"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.mx.garralia.weather", started.getAction());
		Robolectric.buildService(RssUpdateService.class, started).create().startCommand(0, 1);
		// the weather thread and the update thread redraw the widget at once, which Robolectric (it redraws on
		// the calling thread, a device does not) can leave broken: a widget added once both are done shows it
		for (int i = 0; i < 100 && ((String[]) ReflectionHelpers.getStaticField(RssUpdateService.class, "weatherData"))[0] == null; i++) {
			Thread.sleep(50);
		}
		waitForUpdates();
		// A second widget is added only after both threads are done, and a fresh update is run for
		// it; its view is the one checked.
		id = awm.createWidget(RssWidget.class, R.layout.wg_rss);
		Robolectric.buildService(RssUpdateService.class, new Intent("com.mx.rsswidget.RSS_WIDGET_UPDATE")).create().startCommand(0, 2);
		View view = null;
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			view = awm.getViewFor(id);
			if ("Beijing".equals(((TextView) view.findViewById(R.id.wg_weather_city)).getText().toString())) {
				break;
			}
		}
		// Stopped before the asserts, so their outcome cannot leave the port bound.
		server.stop(0);
		assertEquals("Beijing", ((TextView) view.findViewById(R.id.wg_weather_city)).getText().toString());
		assertEquals("cloudy", ((TextView) view.findViewById(R.id.wg_weather_info)).getText().toString());
		view.findViewById(R.id.wg_weather_layout).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(MxBrowserActivity.class.getName(), tap.getComponent().getClassName());
		// The tap opens weather.html under the configured weather address.
		assertEquals(base + "/weather/weather.html", tap.getDataString());
	}

	/**
	 * Waits until no thread is inside RssUpdateService.run, found by scanning all stack traces; at
	 * most 200 polls of 50 ms, about 10 s, and returns quietly on timeout.
	 */
	private static void waitForUpdates() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			boolean busy = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					busy |= e.getClassName().equals(RssUpdateService.class.getName()) && e.getMethodName().equals("run");
				}
			}
			if (!busy) {
				return;
			}
			Thread.sleep(50);
		}
	}
}
