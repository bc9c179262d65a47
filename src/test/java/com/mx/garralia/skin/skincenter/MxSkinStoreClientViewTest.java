package com.mx.garralia.skin.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MxSkinStoreClientViewTest {

	@Test
	public void storeListsServerSkinsUsesInstalledAndDownloadsOthers() throws Exception {
		final List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The port is bound at create, so base is known before start and can go into the served
		// list.
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", ex -> {
			// Paths are recorded so the download of blue.apk can be seen; every path gets the same
			// list.
			requests.add(ex.getRequestURI().getPath());
			byte[] body = ("<skins><item title=\"Red\" package=\"com.example.skin.red\" vcode=\"1\" url=\"" + base
					+ "/red.apk\"/><item title=\"Blue\" package=\"com.example.skin.blue\" vcode=\"1\" url=\"" + base
					+ "/blue.apk\"/></skins>").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			PackageInfo red = new PackageInfo();
			red.packageName = "com.example.skin.red";
			red.versionCode = 1;
			// Red is installed at the served version code 1, so it must be offered for use, not
			// for download.
			shadowOf(app.getPackageManager()).installPackage(red);
			// A static field: it stays set for later tests in the same process.
			MxSkinStoreClientView.storeUrl = base + "/skins.xml";

			MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
					new Intent("com.mx.garralia.START_BROWSER")).setup().get();
			ShadowLooper.idleMainLooper();
			a.openUrl("mx://skstore", true);
			ShadowLooper.idleMainLooper();
			MxSkinStoreClientView v = (MxSkinStoreClientView) a.getViewManager().getCurrentClient();
			// The list arrives from a background fetch; poll until both items show.
			for (int i = 0; i < 100 && v.adapter.getCount() < 2; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(2, v.adapter.getCount());
			MxSkinStoreClientView.ReOfficalSKinItemView redView = (MxSkinStoreClientView.ReOfficalSKinItemView) v.adapter.getView(0, null, null);
			assertEquals("Red", redView.nameView.getText().toString());
			assertEquals(View.GONE, redView.downloadBadge.getVisibility());

			redView.actionButton.performClick();
			assertEquals("com.example.skin.red", app.getSharedPreferences("skin", 0).getString("default_skin_name", null));

			// Clicking the skin that is not installed must request its package; only the request
			// is checked.
			v.adapter.getView(1, null, null).performClick();
			for (int i = 0; i < 100 && !requests.contains("/blue.apk"); i++)
				Thread.sleep(50);
			assertTrue("skin package requested", requests.contains("/blue.apk"));
		} finally {
			// Stopped in finally so a failed assert does not leave the port bound.
			server.stop(0);
		}
	}
}
