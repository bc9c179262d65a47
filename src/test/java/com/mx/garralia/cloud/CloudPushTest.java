package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;
import com.mx.garralia.cloud.push.LocalPushServer;
import com.mx.garralia.cloud.push.PushClient;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudPushTest {
	// the login the account screen stores
	static final String LOGIN = "{\"UserID\":\"42\",\"HashKey\":\"hk\",\"Maxauth\":\"ma\",\"Account\":\"me@example.com\"}";

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++)
			Thread.sleep(20);
		assertTrue(done.call());
	}

	/** a user is logged in, the browser is in the background, and the push service has bound to the server */
	static ServiceController<MxService> startInBackground(Context context, LocalPushServer server) throws Exception {
		AppConfig.getInstance().init(context);
		// what init cannot read from the test device
		AppConfig.deviceId = "tablet1";
		AppConfig.language = "en";
		context.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", LOGIN).commit();
		PushClient.serverUrl = server.url();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		ServiceController<MxService> service = Robolectric.buildService(MxService.class).create().startCommand(0, 1);
		waitFor(() -> server.isBound("42"));
		return service;
	}

	@Test
	public void theServiceKeepsThePushChannelAndAContactsLinkComesAsANotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final LocalPushServer server = LocalPushServer.shared();
		ServiceController<MxService> service = startInBackground(context, server);
		JSONObject bind = null;
		for (String m : server.received)
			if (m.contains("ClientBinding"))
				bind = new JSONObject(m);
		assertEquals("ClientBinding", bind.getString("protocol"));
		assertTrue(bind.getJSONObject("data").getJSONArray("client_list").getJSONObject(0).getJSONArray("app_list").toString().contains("usnd"));

		assertEquals(1, server.push("42", "usnd", "{\"action\":\"send\",\"type\":\"link\",\"nickname\":\"Ann\",\"message\":\"look\",\"link\":\"http://127.0.0.1/page?\"}"));
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.mx.garralia.cloud.usnd", open.getAction());
		assertEquals("Ann", open.getBundleExtra("usnd").getString("userId"));

		service.destroy();
		waitFor(() -> !server.isBound("42"));
	}

	@Test
	public void aPushedTextComesAsANotificationThatOpensTheBrowserShowingIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final LocalPushServer server = LocalPushServer.shared();
		ServiceController<MxService> service = startInBackground(context, server);

		server.push("42", "usnd", "{\"action\":\"send\",\"type\":\"text\",\"nickname\":\"Bob\",\"message\":\"hello there\",\"link\":\"http://127.0.0.1/t?\"}");
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		String content = open.getBundleExtra("usnd").getString("content");
		assertTrue(content.contains("Bob"));
		// the user taps it: the browser shows what came
		Robolectric.buildActivity(MxBrowserActivity.class, open).setup();
		TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.cloud_received_content);
		assertEquals(content, shown.getText().toString());
		service.destroy();
		waitFor(() -> !server.isBound("42"));
	}

	@Test
	public void withoutALoginTheServiceStopsItself() {
		MxService service = Robolectric.buildService(MxService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
