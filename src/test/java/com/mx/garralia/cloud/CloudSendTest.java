package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.service.LocalServiceServer;
import com.mx.garralia.tablet.R;
import com.mx.melberio.UserInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudSendTest {

	@Test
	public void aLinkSentToAContactIsUploadedAndHandedToTheTransferServerButNoRecipientIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		((MxBrowser) app).initialize(); // the program's start
		// what init cannot read from the test device
		AppConfig.deviceId = "tablet1";
		AppConfig.language = "en";
		LocalFileSync.root = Files.createTempDirectory("cloud").toFile();
		UserInfo user = new UserInfo();
		user.userId = "42";
		FileSyncManager.getInstance().setUserInfo(user);
		LocalServiceServer server = new LocalServiceServer();
		MxFileTransfer.transferUrl = server.url("/transfile/");
		MxFileTransfer.getInstance().init(app); // as the cloud start does

		// "send to cloud" from a link's context menu
		Intent intent = new Intent(app, MxCloudSendActivity.class).putExtra("cloud.data_type", "link")
				.putExtra("cloud.data_content", "http://127.0.0.1/page");
		MxCloudSendActivity activity = Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
		activity.findViewById(R.id.shareFriends).performClick();
		activity.findViewById(R.id.send).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(app.getString(R.string.cloud_friends_phone_or_email_invalid), ShadowToast.getTextOfLatestToast());

		((TextView) activity.findViewById(R.id.inputContact)).setText("ann@example.com");
		activity.findViewById(R.id.send).performClick();
		assertTrue(activity.isFinishing());
		LocalServiceServer.Request sent = null;
		for (int i = 0; i < 250 && sent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			for (LocalServiceServer.Request r : server.requests())
				if (r.uri.startsWith("/transfile/user"))
					sent = r;
		}
		assertTrue(sent.bodyText().contains("ann%40example.com"));
		String path = sent.bodyText().replaceAll(".*&path=([^&]*).*", "$1").replace("%2F", "/");
		File stored = new File(LocalFileSync.root, "42/usnd" + path);
		assertEquals("http://127.0.0.1/page", new String(Files.readAllBytes(stored.toPath())));
		server.stop();
	}
}
