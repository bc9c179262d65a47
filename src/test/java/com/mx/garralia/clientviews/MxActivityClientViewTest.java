package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxURIDefine;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MxActivityClientViewTest {

	/** mx://board loads the check-in page for this device's country and id. */
	@Test
	public void checkInBoardLoadsThePageForTheDevice() throws Exception {
		// The check-in URL is a private static, replaced through reflection; Robolectric's WebView
		// only records the URL it is given, so the host never has to answer.
		Field url = MxActivityClientView.class.getDeclaredField("checkinUrl");
		url.setAccessible(true);
		Object old = url.get(null);
		url.set(null, "http://127.0.0.1:9/checkin.php?country=%country%&imei=%imei%");
		try {
			MxBrowserActivity a = Robolectric.buildActivity(MxBrowserActivity.class,
					new Intent("com.mx.garralia.START_BROWSER")).setup().get();
			ShadowLooper.idleMainLooper();
			a.openUrl(MxURIDefine.ACTIVITY_URL, false);
			MxActivityClientView board = (MxActivityClientView) a.getViewManager().getCurrentClient();
			// %country% and %imei% are replaced by AppConfig.country and AppConfig.deviceId.
			assertEquals("http://127.0.0.1:9/checkin.php?country=" + AppConfig.country + "&imei=" + AppConfig.deviceId,
					shadowOf(board.webView).getLastLoadedUrl());
		} finally {
			// Restored because the static field outlives this test.
			url.set(null, old);
		}
	}
}
