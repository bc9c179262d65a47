package com.mx.garralia.statistics;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mx.braretro.BroadcastManager;
import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.service.LocalServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
	@Test
	public void recordedUsageIsZippedAndUploadedOnceADay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalServiceServer server = new LocalServiceServer();
		try {
			AppConfig.tempDir = new File(app.getCacheDir(), "temp").getPath() + "/";
			AppConfig.statisticsUiDir = new File(app.getCacheDir(), "ui").getPath() + "/";
			// Both directories are created up front under the test cache.
			new File(AppConfig.tempDir).mkdirs();
			new File(AppConfig.statisticsUiDir).mkdirs();
			AppConfig.deviceId = "dev1";
			StatisticsManager.uploadUrl = server.url("/android/ueip");
			BroadcastManager.getInstance().setContext(app); // as MxBrowser.initialize: not the last test's app
			BrowserPreferences.getInstance().init(app);
			AccountManager.getInstance().init2(app, "mxbrowser_default.db", "mxbrowser_", "mxa"); // as MxBrowser.initialize
			BrowserDatabaseHelper.getInstance().init(app);
			// the last upload was on another day
			BrowserPreferences.getInstance().putString("send_statistics_date", "20000101");
			StatisticsManager.recordWebCount(1, "http://a.example/");

			StatisticsManager.getInstance().setContext(app);
			StatisticsManager.getInstance().loadFlags();
			// The upload runs off this thread: at most 100 polls of 100 ms for the first request.
			for (int i = 0; i < 100 && server.requests().isEmpty(); i++) {
				Thread.sleep(100);
			}
			String upload = server.requests().get(0).bodyText();
			// A multipart part named file, whose file name starts with the device id and two
			// underscores.
			assertTrue(upload.contains("name=\"file\"; filename=\"dev1__"));
			assertTrue(upload.contains("webcount.txt"));

			// the same day nothing more is sent
			StatisticsManager.getInstance().loadFlags();
			// A fixed 1.5 s wait stands for "nothing came"; a second upload slower than that would
			// go unseen.
			Thread.sleep(1500);
			assertTrue(server.requests().size() == 1);
		} finally {
			server.stop();
		}
	}
}
