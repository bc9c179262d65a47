package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.mx.braretro.ThreadManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.R;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickDialAddActivityTest {

	@Test
	public void siteAddedManuallyIsInTheQuickDial() throws Exception {
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		// Binds a free port and then closes it, so the recommendations URL points where nothing
		// listens.
		ServerSocket closed = new ServerSocket(0); // recommendations: no server answers
		FetchPageTask.recommendUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/?page=%page%";
		closed.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickDialAddActivity.class);
		intent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
		QuickDialAddActivity a = Robolectric.buildActivity(QuickDialAddActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		a.findViewById(R.id.tab_text_2).performClick();
		((TextView) a.findViewById(R.id.add_title)).setText("Example");
		((TextView) a.findViewById(R.id.add_url)).setText("example.org");
		a.findViewById(R.id.add_button).performClick();
		CountDownLatch queued = new CountDownLatch(1);
		// The add is saved on ThreadManager's queue. Waiting for a task queued after it assumes
		// tasks run in order.
		ThreadManager.runQueuedTask(queued::countDown);
		assertTrue(queued.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(a.isFinishing());
		Cursor c = QuickDialDao.queryByLanguage(AppConfig.getInstance().getLanguage2());
		String title = null;
		while (c.moveToNext()) {
			if ("http://example.org".equals(c.getString(c.getColumnIndex("url")))) {
				title = c.getString(c.getColumnIndex("title"));
			}
		}
		c.close();
		assertEquals("Example", title);
	}
}
