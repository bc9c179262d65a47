package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mx.braretro.BroadcastManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.service.LocalServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
	@Test
	public void configurationIsStoredResourcesDownloadedAndNewerVersionAnnounced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalServiceServer server = new LocalServiceServer();
		try {
			server.serve("/res/rsshelp.xml", "<rss/>");
			server.serve("/changelog.txt", "Faster pages");
			server.serve("/update.jsp", "<config>"
					+ "<configuration><item key=\"browser_vote_min_days\" value=\"5\"/></configuration>"
					+ "<resource><item name=\"rsshelp\" version=\"2\" url=\"" + server.url("/res/rsshelp.xml") + "\"/></resource>"
					+ "<version><item name=\"message\" url=\"" + server.url("/changelog.txt") + "\"/>"
					+ "<item name=\"browser\" version=\"" + (AppConfig.versionCode + 1) + "\" url=\"" + server.url("/mx.apk") + "\"/></version>"
					+ "</config>");
			// The folder is taken from the application before the managers start, so the
			// downloaded resource lands where getResourcePath reads it back.
			AppConfig.filesDirPath = app.getFilesDir().getAbsolutePath();
			BrowserPreferences.getInstance().init(app);
			// A context set earlier is kept; only a missing one is filled in.
			if (BroadcastManager.getInstance().getContext() == null) {
				BroadcastManager.getInstance().setContext(app);
			}
			ResourceManager.getInstance().register(app);
			// the settings' "upgrade" asks the same way: not interactive, the answer is broadcast at once
			ResourceManager.getInstance().downloadResource(server.url("/update.jsp?language=en"), false, "en");

			Intent announced = null;
			// Polls up to 100 × 100 ms, about 10 s. Each round idles the main looper so broadcasts
			// posted from the worker thread are delivered. If none arrives, announced stays null
			// and the first assertion fails with a NullPointerException.
			for (int i = 0; i < 100 && announced == null; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
				for (Intent sent : shadowOf(app).getBroadcastIntents()) {
					if ("com.mx.garralia.VERSION_UPDATE".equals(sent.getAction())) {
						announced = sent;
					}
				}
			}
			assertTrue(announced.getBooleanExtra("has_new_version", false));
			assertEquals(server.url("/mx.apk"), announced.getStringExtra("new_version_url"));
			assertEquals("Faster pages", BrowserPreferences.getInstance().getString("new_version_changelog", null));
			assertEquals("5", BrowserPreferences.getInstance().getString("browser_vote_min_days", null));
			File resource = new File(ResourceManager.getResourcePath("rsshelp"));
			assertEquals("<rss/>", new String(Files.readAllBytes(resource.toPath())));
			// The saved version is kept per language, so it is read back with the same "en" the
			// request used.
			assertEquals(2, ResourceManager.getSavedVersion("rsshelp", "en"));
		} finally {
			server.stop();
		}
	}
}
