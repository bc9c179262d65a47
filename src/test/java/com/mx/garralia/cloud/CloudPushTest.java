/*
 * Tests the cloud push path end to end under Robolectric: a logged-in user's MxService binds to
 * the shared LocalPushServer, messages pushed for the "usnd" and "dsnd" apps become notifications,
 * and their content intents open MxBrowserActivity, which shows or opens what came. startPush sets
 * the AppConfig fields and the stored login, starts the service and waits until the server reports
 * user 42 bound. startCloud first creates a temp file-sync root and a device server with one bound
 * pad, then calls startPush and initializes the application so the cloud starts. Work on other
 * threads is awaited with waitFor, which idles the main looper between checks. Because the push
 * server is shared, the tests that bind unbind before they return by destroying the service and
 * waiting for the binding to drop.
 */
package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.braretro.BroadcastManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.download.DownloadStatus;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.net.QueryParser;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.service.LocalServiceServer;
import com.mx.garralia.tablet.R;
import com.mx.garralia.cloud.push.LocalPushServer;
import com.mx.garralia.cloud.push.PushClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudPushTest {
	// the login the account screen stores
	static final String LOGIN = "{\"UserID\":\"42\",\"HashKey\":\"hk\",\"Maxauth\":\"ma\",\"Account\":\"me@example.com\"}";

	/**
	 * Polls at most 250 times with a 20 ms sleep, about five seconds, idling the main looper after
	 * each sleep so callbacks posted by background work run; the last assertTrue evaluates the
	 * condition once more and fails the test if it never became true.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** a user is logged in, the browser is in the background or in front, and the push service has bound to the server */
	static ServiceController<MxService> startPush(Context context, LocalPushServer server, boolean background) throws Exception {
		// init runs first because the next lines overwrite fields it sets.
		AppConfig.getInstance().init(context);
		// what init cannot read from the test device
		AppConfig.deviceId = "tablet1";
		AppConfig.language = "en";
		// The stored login carries UserID 42, the id that every isBound and push call in these
		// tests uses.
		context.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", LOGIN).commit();
		// Set before the service is built, so the service's start already talks to the local
		// server.
		PushClient.serverUrl = server.url();
		// The background case is set up as an empty process list from the ActivityManager; the
		// foreground case keeps the shadow's default list.
		if (background)
			shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		ServiceController<MxService> service = Robolectric.buildService(MxService.class).create().startCommand(0, 1);
		// The binding completes on another thread, so startPush returns only once the server has
		// seen user 42.
		waitFor(() -> server.isBound("42"));
		return service;
	}

	@Test
	public void theServiceKeepsThePushChannelAndALinkSentToAContactComesThereAsANotificationThatOpensItInATab() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final LocalPushServer server = LocalPushServer.shared();
		LocalServiceServer transfer = new LocalServiceServer();
		MxFileTransfer.transferUrl = transfer.url("/transfile/");
		transfer.accounts.put("me@example.com", "42"); // the contact is the user, whose client is here
		// Started in the background case, with the pad bound and file sync running.
		ServiceController<MxService> service = startCloud(context, true);
		// Keeps the last ClientBinding message the server received; if none came, bind stays null
		// and the next line throws.
		JSONObject bind = null;
		for (String m : server.received)
			if (m.contains("ClientBinding"))
				bind = new JSONObject(m);
		assertEquals("ClientBinding", bind.getString("protocol"));
		// The first client's app list must name "usnd", the app that contact sends arrive on.
		assertTrue(bind.getJSONObject("data").getJSONArray("client_list").getJSONObject(0).getJSONArray("app_list").toString().contains("usnd"));

		// "send to cloud" with a link, to a contact
		Intent intent = new Intent(context, MxCloudSendActivity.class).putExtra("cloud.data_type", "link")
				.putExtra("cloud.data_content", "http://127.0.0.1/page");
		MxCloudSendActivity send = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		// Switches the send screen to its contacts tab before the address is typed.
		send.findViewById(R.id.shareFriends).performClick();
		((TextView) send.findViewById(R.id.inputContact)).setText("me@example.com");
		send.findViewById(R.id.send).performClick();
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The contact's account maps to user 42, whose client is this service, so the send returns
		// here as a push and produces exactly one notification.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.mx.garralia.cloud.usnd", open.getAction());
		// The usnd bundle's userId is asserted as "me", the part before the @ of the account typed
		// at the contact field.
		assertEquals("me", open.getBundleExtra("usnd").getString("userId"));
		// the user taps it and opens what came: the link in a new tab
		MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class, open).setup().get();
		// The browser started from the notification's intent shows a received dialog; its open
		// button loads what came.
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_received_open).performClick();
		String page = ((MxWebClientView) browser.getViewManager().getCurrentClient()).getUrl();
		// The tab's URL is a transfer-server address under /usnd/42/ containing ".murl?max", so
		// the link was stored at the transfer server as a file.
		assertTrue(page.startsWith(transfer.url("/usnd/42/")) && page.contains(".murl?max"));
		// Fetching that address returns the original link text.
		assertEquals("http://127.0.0.1/page", QueryParser.fetchText(page)); // what the contact opens
		transfer.stop();
		stop(service);
	}

	@Test
	public void aPushedTextComesAsANotificationThatOpensTheBrowserShowingItAndItsMessage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final LocalPushServer server = LocalPushServer.shared();
		ServiceController<MxService> service = startPush(context, server, true);

		// Pushed directly to user 42 with no send screen; the payload's nickname, message and link
		// are what the notification and dialog are built from.
		server.push("42", "usnd", "{\"action\":\"send\",\"type\":\"text\",\"nickname\":\"Bob\",\"message\":\"hello there\",\"link\":\"http://127.0.0.1/t?\"}");
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		String content = open.getBundleExtra("usnd").getString("content");
		// The notification content includes the sender's nickname from the payload.
		assertTrue(content.contains("Bob"));
		// the user taps it: the browser shows what came
		Robolectric.buildActivity(MxBrowserActivity.class, open).setup();
		TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.cloud_received_content);
		// The dialog shows exactly the content the notification carried.
		assertEquals(content, shown.getText().toString());
		TextView postscript = ShadowDialog.getLatestDialog().findViewById(R.id.cloud_received_postscript);
		// The postscript is the string resource followed directly by the pushed message, with
		// nothing between them.
		assertEquals(context.getString(R.string.usnd_message_postscript) + "hello there", postscript.getText().toString());
		service.destroy();
		waitFor(() -> !server.isBound("42"));
	}

	/** the push channel is bound and the browser started with the cloud connected (file sync, transfer) */
	static ServiceController<MxService> startCloud(Context context, boolean background) throws Exception {
		// A new temp root on each call keeps files left by earlier tests out of the lists and
		// downloads checked later.
		LocalFileSync.root = Files.createTempDirectory("cloud").toFile();
		// the device server, where the user's pad has bound
		LocalServiceServer devices = new LocalServiceServer();
		CloudDeviceManager.deviceUrl = devices.url("/device/");
		HttpClient pad = new HttpClient();
		pad.setContentType("application/json");
		// Binds pad2 for user 42 before the cloud starts, so the cloud's device refresh finds one
		// device.
		pad.post(devices.url("/device/bind/42"), "{\"device_id\":\"pad2\",\"device_name\":\"My pad\",\"device_type\":\"pad/android\"}");
		ServiceController<MxService> service = startPush(context, LocalPushServer.shared(), background);
		// Replaces the LOGIN that startPush stored with CloudManagerTest.USER before initialize
		// reads it.
		context.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", CloudManagerTest.USER).commit();
		((MxBrowser) context).initialize();
		waitFor(() -> CloudManager.getInstance().isFileSyncRunning());
		// the cloud start's device refresh is done: the send screens read the list it made
		waitFor(() -> CloudDeviceManager.getInstance(context).isSynced() && CloudDeviceManager.getInstance(context).hasDevices());
		return service;
	}

	/**
	 * Destroys the service, then waits until the shared server drops user 42, so the next
	 * startPush waits for a new binding and not the stale one.
	 */
	static void stop(ServiceController<MxService> service) throws Exception {
		service.destroy();
		waitFor(() -> !LocalPushServer.shared().isBound("42"));
	}

	@Test
	public void aLinkSentToMyOtherDeviceIsLeftToItOneItSendsHereComesAsANotificationThatOpensItInATabAndAnImageSentWhileOfflineDownloadsWhenTheCloudStarts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Background case: the pushes in this test arrive while the browser is not in front.
		ServiceController<MxService> service = startCloud(context, true);
		// "send to my devices" with a link, then the pad in the list
		Intent intent = new Intent(context, MxCloudSendActivity.class).putExtra("cloud.data_type", "link")
				.putExtra("cloud.data_content", "http://127.0.0.1:9/sent.html");
		MxCloudSendActivity send = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		((ListView) send.findViewById(R.id.lvDeviceList)).performItemClick(null, 1, 1);
		final File pad = new File(LocalFileSync.root, "42/dsnd/pad2");
		// The sent link lands as exactly one file in the pad's directory, 42/dsnd/pad2, under the
		// file-sync root.
		waitFor(() -> pad.list() != null && pad.list().length == 1);

		// the cloud tells the user's devices what came for the pad: this tablet, the only one connected, leaves it
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		ActivityController<MxBrowserActivity> browser = Robolectric.buildActivity(MxBrowserActivity.class, open).setup();
		// a link the pad sends here comes as a notification that opens it in a tab
		File back = new File(LocalFileSync.root, "42/dsnd/" + FileTypes.buildUserKey() + "/back.url");
		back.getParentFile().mkdirs();
		Files.write(back.toPath(), "http://127.0.0.1:9/back.html".getBytes());
		// The push names this tablet's path and pad2 as the sender, which makes it a send to here.
		LocalPushServer.shared().push("42", "dsnd", "{\"path\":\"/" + FileTypes.buildUserKey() + "/back.url\",\"action\":\"add\",\"type\":\"link\",\"from_device\":\"pad2\",\"pending\":1}");
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		browser.newIntent(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		final Intent[] link = new Intent[1];
		// Started activities are read one at a time; any without a "url" extra are skipped until
		// one carries it, and the one-element array keeps the found intent across calls of the
		// lambda.
		waitFor(() -> {
			if (link[0] == null || !link[0].hasExtra("url"))
				link[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return link[0] != null && link[0].hasExtra("url");
		});
		browser.newIntent(link[0]);
		assertEquals("http://127.0.0.1:9/back.html", ((MxWebClientView) browser.get().getViewManager().getCurrentClient()).getUrl());
		// Opening the link in the tab leaves no notification showing.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// an image of a page to the pad while no device of the user is connected: fetched, uploaded as a file,
		// kept by the cloud, and downloaded when the pad's cloud starts (offline messages of the transfer server)
		stop(service);
		LocalServiceServer page = new LocalServiceServer();
		MxFileTransfer.transferUrl = page.url("/transfile/");
		page.serve("/pic.png", "PNG");
		// Both directories are given with a trailing slash.
		AppConfig.downloadsDir = Files.createTempDirectory("dl") + "/";
		AppConfig.cloudFileDir = Files.createTempDirectory("received") + "/";
		intent = new Intent(context, MxCloudSendActivity.class).putExtra("cloud.data_type", "image").putExtra("cloud.data_content", page.url("/pic.png"));
		send = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		((ListView) send.findViewById(R.id.lvDeviceList)).performItemClick(null, 1, 1);
		// The push server keeps the send for user 42 while it is offline; exactly one kept message
		// is expected.
		waitFor(() -> LocalPushServer.kept("42").size() == 1);
		// The login-completed broadcast starts the cloud, which fetches the kept message and
		// downloads the file.
		BroadcastManager.getInstance().broadcast(new Intent("com.mx.garralia.LOGIN.COMPLETED"));
		waitFor(() -> pushDownloaded(context));
		// The download is saved under the served file's name with the served bytes.
		assertEquals("PNG", new String(Files.readAllBytes(new File(AppConfig.cloudFileDir, "pic.png").toPath())));
		// a picture on this tablet, its name with a space: sent to the pad as the file itself
		File pic = new File(Files.createTempDirectory("pics").toFile(), "my pic.png");
		Files.write(pic.toPath(), "PNG2".getBytes());
		// A file: URI to a local picture; the send uploads the file itself instead of fetching a
		// page address.
		intent = new Intent(context, MxCloudSendActivity.class).putExtra("cloud.data_type", "image").putExtra("cloud.data_content", Uri.fromFile(pic).toString());
		send = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		((ListView) send.findViewById(R.id.lvDeviceList)).performItemClick(null, 1, 1);
		// The file arrives in the pad's directory under its own name, space included.
		waitFor(() -> new File(pad, "my pic.png").exists());
		page.stop();
	}

	/** a download of what was pushed is done */
	static boolean pushDownloaded(Context context) {
		Cursor c = context.getContentResolver().query(DownloadStatus.DOWNLOAD_CONTENT_URI, new String[] { "status" }, "type='push'", null, null);
		boolean done = c.moveToFirst() && c.getInt(0) == 200;
		c.close();
		return done;
	}

	@Test
	public void aFileSentFromMyOtherDeviceWhileTheBrowserIsInFrontDownloadsAndOneForAnotherDeviceDoesNot() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Foreground case: the browser is in front while the pushes arrive.
		ServiceController<MxService> service = startCloud(context, false);
		ActivityController<MxBrowserActivity> browser = Robolectric.buildActivity(MxBrowserActivity.class).setup();
		String here = FileTypes.buildUserKey();
		File sent = new File(LocalFileSync.root, "42/dsnd/" + here + "/plan.txt");
		sent.getParentFile().mkdirs();
		Files.write(sent.toPath(), "from the pad".getBytes());
		// phone3 stands for another device of the user, so this file is not addressed to this
		// tablet.
		File toPhone = new File(LocalFileSync.root, "42/dsnd/phone3/photo.png");
		toPhone.getParentFile().mkdirs();
		Files.write(toPhone.toPath(), "PNG".getBytes());
		AppConfig.cloudFileDir = Files.createTempDirectory("received") + "/";

		// what the pad sent to the user's phone is left to the phone; what it sent here downloads
		LocalPushServer.shared().push("42", "dsnd", "{\"path\":\"/phone3/photo.png\",\"action\":\"add\",\"type\":\"image\",\"from_device\":\"pad2\",\"pending\":1}");
		LocalPushServer.shared().push("42", "dsnd", "{\"path\":\"/" + here + "/plan.txt\",\"action\":\"add\",\"type\":\"file\",\"from_device\":\"pad2\",\"pending\":1}");
		final File got = new File(AppConfig.cloudFileDir, "plan.txt");
		waitFor(() -> pushDownloaded(context));
		assertEquals("from the pad", new String(Files.readAllBytes(got.toPath())));
		// Exactly one push download row: the file for phone3 was not downloaded.
		assertEquals(1, context.getContentResolver().query(DownloadStatus.DOWNLOAD_CONTENT_URI, null, "type='push'", null, null).getCount());
		assertFalse(new File(AppConfig.cloudFileDir, "photo.png").exists());
		browser.destroy();
		stop(service);
	}

	@Test
	public void withoutALoginTheServiceStopsItself() {
		// No login is stored in this test, so the start command ends with the service stopping
		// itself.
		MxService service = Robolectric.buildService(MxService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
