/*
 * Checks the favorites sync of a logged-in user against a LocalAccountServer. The browser starts
 * with a saved auto-login user, a local bookmark is inserted, and the hourly sync alarm is fired
 * to upload it; then a Wi-Fi broadcast downloads the server's favorites, first a complete list
 * that replaces the local one and then a cut-off one that must fail and leave the bookmarks as
 * they were. idleUntil drives the main looper while the background work runs, and urls reads the
 * bookmark table back.
 */
package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;
import com.mx.melberio.AccountManager;
import com.mx.melberio.LocalAccountServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSyncTest {
	/**
	 * A saved login for user 1000; that id keys the server's favorites and the version1000
	 * preferences read below.
	 */
	static final String USER = "{\"UserID\":\"1000\",\"Account\":\"anna@example.com\",\"Password\":\"secret123\",\"AvatarURL\":\"\",\"dbname\":\"\",\"Maxauth\":\"\",\"UpdateTime\":\"\",\"Nickname\":\"anna\",\"Point\":\"\",\"Grade\":\"\",\"OnlineTime\":\"\",\"DeviceId\":\"\",\"HashKey\":\"\",\"Domian\":\"\",\"sns_id\":\"\",\"sns_type\":\"\",\"sns_key\":\"\"}";
	static final Uri BOOKMARKS = Uri.parse("content://com.mx.garralia.tablet.browserprovider/bookmark");

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 600 rounds of 50 ms, about 30 seconds, with a final idle so callbacks posted at
		// the end still run.
		for (int i = 0; i < 600 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String urls(Application app) {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = app.getContentResolver().query(BOOKMARKS, new String[] { "url" }, null, null, null)) {
			while (c.moveToNext()) {
				sb.append(c.getString(0)).append(' ');
			}
		}
		return sb.toString();
	}

	@Test
	public void hourlyAlarmUploadsLocalBookmarksAndWifiSyncBringsTheServersDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalAccountServer server = new LocalAccountServer();
		try {
			server.addAccount("anna@example.com", "secret123");
			// The URL keeps the %host% and %region% placeholders after the local server's base
			// address.
			AccountManager.serverUrl = server.url() + "/%host%/%region%";
			// Stored under auto_login before the browser starts; the test then waits until
			// AccountManager reports a login.
			app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", USER).commit();
			Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup();
			idleUntil(() -> AccountManager.isLoggedIn());
			ContentValues local = new ContentValues();
			local.put("title", "Local page");
			local.put("url", "http://local.example/");
			local.put("parent", 0);
			app.getContentResolver().insert(BOOKMARKS, local);

			// A connected Wi-Fi network is set before the alarm fires.
			shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
			ShadowAlarmManager.ScheduledAlarm alarm = null;
			// Finds the sync alarm by its pending intent's action; 3600000 ms is one hour.
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
				if ("com.mx.service.SYNC_MXFAV".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
					alarm = a;
				}
			}
			assertEquals(3600000L, alarm.interval);
			alarm.operation.send();
			// the sync status broadcast ends the sync (a second one would be refused while it runs)
			idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mx.garralia.syncstatus".equals(i.getAction())));
			Thread.sleep(200);
			// The upload for user 1000 must contain the local bookmark as a u attribute.
			assertTrue(server.favorites.get("1000"), server.favorites.get("1000").contains("u=\"http://local.example/\""));

			server.putFavorites("1000", "<m2fav><favorites><e t=\"Remote page\" u=\"http://remote.example/\" ct=\"1\"/></favorites></m2fav>");
			// This broadcast starts the download; afterwards the table holds exactly the remote
			// bookmark, so the local one is gone.
			app.sendBroadcast(new Intent("com.mx.garralia.CONN_WIFI_ACTIVITY"));
			idleUntil(() -> urls(app).contains("http://remote.example/"));
			assertEquals("http://remote.example/ ", urls(app));

			// a download that breaks off keeps the bookmarks there were
			server.putFavorites("1000", "<m2fav><favorites><e t=\"Half\" u=\"http://half.example/\"/><e t=\"Cut");
			app.sendBroadcast(new Intent("com.mx.garralia.CONN_WIFI_ACTIVITY"));
			// The failure is read from the status string in the user's version preferences, which
			// must end with the sync failure text.
			idleUntil(() -> app.getSharedPreferences("version1000", 0).getString("status", "").endsWith(app.getString(R.string.sync_failure)));
			assertEquals("http://remote.example/ ", urls(app));
		} finally {
			AccountManager.getInstance().logout();
			server.stop();
		}
	}
}
