package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mx.braretro.BroadcastManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.cloud.push.LocalPushServer;
import com.mx.garralia.cloud.push.PushClient;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.service.LocalServiceServer;
import com.mx.garralia.tablet.R;
import com.mx.melberio.AccountConfig;
import com.mx.melberio.AccountManager;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {
	/**
	 * UserID 42 is the id the servers and the cloud paths (42/disk, 42/dsnd) are keyed by. The
	 * keys must stay as the stored-login reader expects them.
	 */
	static final String USER = "{\"UserID\":\"42\",\"Account\":\"me@example.com\",\"Password\":\"pw\",\"AvatarURL\":\"\",\"dbname\":\"\",\"Maxauth\":\"ma\",\"UpdateTime\":\"\",\"Nickname\":\"me\",\"Point\":\"\",\"Grade\":\"\",\"OnlineTime\":\"\",\"DeviceId\":\"d\",\"HashKey\":\"hk\",\"Domian\":\"\",\"sns_id\":\"\",\"sns_type\":\"\",\"sns_key\":\"\"}";

	@Test
	public void aLoginStartsTheCloudBindsTheDeviceListsTheOthersAndALogoutStopsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().init(app);
		// what init cannot read from the test device
		AppConfig.deviceId = "tablet1";
		AppConfig.language = "en";
		BroadcastManager.getInstance().setContext(app);
		// Every server address and the file root are set before the login broadcast, which is when
		// the cloud starts using them.
		LocalFileSync.root = Files.createTempDirectory("cloud").toFile();
		PushClient.serverUrl = LocalPushServer.shared().url();
		LocalServiceServer server = new LocalServiceServer();
		CloudDeviceManager.deviceUrl = server.url("/device/");
		// the user's pad, bound by its own client
		HttpClient pad = new HttpClient();
		pad.setContentType("application/json");
		// The pad is bound before the login, so the tablet's device list holds exactly one other
		// device.
		pad.post(server.url("/device/bind/42"), "{\"device_id\":\"pad2\",\"device_name\":\"My pad\",\"device_type\":\"pad/android\"}");
		// the login the account screen stores, read back as the current user
		app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", USER).commit();
		AccountManager.getInstance().init2(app, null, null, AccountConfig.appName);
		AccountManager.getInstance().getUserDbName();
		// The manager is created before the LOGIN.COMPLETED broadcast that it reacts to.
		CloudManager.getInstance();

		BroadcastManager.getInstance().broadcast(new Intent("com.mx.garralia.LOGIN.COMPLETED"));
		Intent started = null;
		// The wait is capped at 250 rounds of 20 ms, about 5 s. getNextStartedService consumes the
		// entry, so each call looks at the next started service.
		for (int i = 0; i < 250 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(MxService.class.getName(), started.getComponent().getClassName());
		for (int i = 0; i < 250 && !CloudManager.getInstance().isFileSyncRunning(); i++)
			Thread.sleep(20);
		assertTrue(CloudManager.getInstance().isFileSyncRunning());
		CloudDeviceManager devices = CloudDeviceManager.getInstance(app);
		// Both conditions are needed: synced with an empty list could pass too early.
		for (int i = 0; i < 250 && (!devices.isSynced() || devices.getDeviceList().isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(CloudManager.getInstance().isDeviceReady()); // this tablet is bound
		assertEquals("My pad", ((DeviceInfo) devices.getDeviceList().get(0)).deviceName);
		// The list holds only the other devices; this tablet is not in it.
		assertEquals(1, devices.getDeviceList().size());
		// a device server that does not know this tablet (result 20): it binds again and lists the others
		server.stop();
		server = new LocalServiceServer();
		CloudDeviceManager.deviceUrl = server.url("/device/");
		pad.post(server.url("/device/bind/42"), "{\"device_id\":\"pad3\",\"device_name\":\"New pad\",\"device_type\":\"pad/android\"}");
		// refreshDeviceInfo returns after the new server has answered, so the list is checked with
		// no wait.
		assertTrue(devices.refreshDeviceInfo());
		assertEquals("New pad", ((DeviceInfo) devices.getDeviceList().get(0)).deviceName);
		assertEquals(1, devices.getDeviceList().size());
		server.stop();

		BroadcastManager.getInstance().broadcast(new Intent("com.mx.garralia.LOGOUT"));
		shadowOf(Looper.getMainLooper()).idle();
		// Logout is the only step after the login that stops MxService.
		assertEquals(MxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aStoredLoginConnectsTheCloudOnStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalFileSync.root = Files.createTempDirectory("cloud").toFile();
		PushClient.serverUrl = LocalPushServer.shared().url();
		app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", USER).commit();
		BroadcastManager.getInstance().setContext(app);
		// CloudManager is a singleton that outlives earlier tests; clearing started lets
		// initialize run the start again.
		CloudManager.getInstance().started = false; // as a fresh program
		((MxBrowser) app).initialize(); // reads the stored login, starts the auto-login, then the cloud
		for (int i = 0; i < 250 && !CloudManager.getInstance().isFileSyncRunning(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(CloudManager.getInstance().isFileSyncRunning());
		assertEquals(MxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theCloudTabsCommandOpensATabOnTheTabsServer() {
		MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class, new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		int tabs = a.getViewManager().getGroupCount();
		assertTrue(a.handleDefaultCommand(32863, null)); // "cloud tabs" on the home screen
		assertEquals(tabs + 1, a.getViewManager().getGroupCount());
		WebView web = find((View) a.getViewManager().getCurrentClient());
		assertEquals(TabSyncer.getSyncUrl(), shadowOf(web).getLastLoadedUrl());
		// the page starts loading: the address bar names it mx://cloudtab
		shadowOf(web).getWebViewClient().onPageStarted(web, TabSyncer.getSyncUrl(), null);
		ProgressTextView address = (ProgressTextView) a.getSearchComponentView().findViewById(R.id.address_editor_with_progress);
		assertEquals("mx://cloudtab", address.getEditor().getText().toString());
	}

	/**
	 * Depth-first search that returns the first WebView found, or null when the tree has none.
	 */
	private static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null)
				return find(((ViewGroup) v).getChildAt(i));
		return null;
	}
}
