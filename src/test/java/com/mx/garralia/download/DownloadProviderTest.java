package com.mx.garralia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs real transfers against a local HTTP server whose "/slow" path can be held halfway through.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
	/**
	 * 16 bytes: the first 8 go out at once, and the last 8 only after the hold.
	 */
	private static final byte[] BODY = "0123456789abcdef".getBytes();
	/**
	 * Counted down in tearDown as well, so a held handler finishes before the server stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	private String base;
	private File dir;
	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		// /slow sends half the file, then waits for the test before the rest (first request only)
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			// Only the very first request, and only on "/slow", is held. Any later fetch, such as
			// a resume, gets the whole body at once.
			boolean first = requests.getAndIncrement() == 0;
			ex.sendResponseHeaders(200, BODY.length);
			OutputStream out = ex.getResponseBody();
			out.write(BODY, 0, 8);
			out.flush();
			if (first && ex.getRequestURI().getPath().equals("/slow")) {
				try {
					// Waits at most 5 s, then sends the rest anyway.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			out.write(BODY, 8, BODY.length - 8);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		dir = Files.createTempDirectory("downloads").toFile();
		BrowserPreferences.getInstance().downloadsDir = dir.getPath() + "/";
	}

	@After
	public void tearDown() {
		release.countDown();
		resolver.delete(DownloadStatus.CONTENT_URI, null, null); // stops what still runs
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);
	}

	private Uri lastTask() {
		// The highest _id is the row just inserted.
		Cursor c = resolver.query(DownloadStatus.CONTENT_URI, new String[] { "_id" }, null, null, "_id desc");
		c.moveToFirst();
		Uri uri = Uri.withAppendedPath(DownloadStatus.CONTENT_URI, c.getString(0));
		c.close();
		return uri;
	}

	private String column(Uri uri, String name) {
		Cursor c = resolver.query(uri, new String[] { name }, null, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private String statusAfterWaiting(Uri uri, String wanted) throws InterruptedException {
		for (int i = 0; i < 250 && !wanted.equals(column(uri, "status")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return column(uri, "status");
	}

	@Test
	public void aLinkDownloadRunsWithANotificationAndEndsAsTheNamedFileInTheDownloadFolder() throws Exception {
		// what the web tab does when a page link turns out to be a file
		DownloadHelper.startDownload(context, base + "/slow?id=7", "Mozilla", "attachment; filename=\"report.txt\"",
				"text/plain", BODY.length, null);
		Uri task = lastTask();
		// 192 is the status seen while the body is held at 8 of 16 bytes.
		assertEquals("192", statusAfterWaiting(task, "192"));
		assertEquals("report.txt", column(task, "title"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is shown while the task runs.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		release.countDown();
		assertEquals("200", statusAfterWaiting(task, "200"));
		File file = new File(dir, "report.txt");
		assertEquals(file.getPath(), column(task, "_data"));
		assertEquals(new String(BODY), new String(Files.readAllBytes(file.toPath())));
		// All 16 bytes are counted.
		assertEquals(String.valueOf(BODY.length), column(task, "current_bytes"));
	}

	@Test
	public void pausingStopsTheTransferAndResumingFetchesTheFileAgain() throws Exception {
		DownloadHelper.startDownload(context, base + "/slow", null);
		Uri task = lastTask();
		int id = Integer.parseInt(task.getLastPathSegment());
		assertEquals("192", statusAfterWaiting(task, "192"));

		DownloadUtils.updateTaskState(context, id, 1); // the list's "pause"
		shadowOf(Looper.getMainLooper()).idle();
		// The hold is released only after the pause, so the status must already be 193 when the
		// handler finishes.
		release.countDown();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("193", column(task, "status"));

		DownloadUtils.updateTaskState(context, id, 0); // "resume"
		assertEquals("200", statusAfterWaiting(task, "200"));
		// Two requests: resuming fetches from the start again, and a 16-byte file shows no bytes
		// were doubled.
		assertEquals(2, requests.get());
		assertEquals(BODY.length, new File(column(task, "_data")).length());
	}

	@Test
	public void deletingARunningTaskStopsItsTransfer() throws Exception {
		DownloadHelper.startDownload(context, base + "/slow", "gone.bin");
		Uri task = lastTask();
		assertEquals("192", statusAfterWaiting(task, "192"));

		// One row is removed. No file is left, even after the server finishes sending.
		assertEquals(1, resolver.delete(task, null, null));
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(dir, "gone.bin").exists());
		assertEquals(0, resolver.query(DownloadStatus.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void onlyPlainTasksThatAreNotPausedAreFetched() throws Exception {
		// a cloud transfer row and a paused row stay as they are; a plain pending row is fetched
		ContentValues cloud = new ContentValues();
		cloud.put("uri", base + "/a");
		// A "disk" row is not fetched and keeps the 192 it was given.
		cloud.put("type", "disk");
		cloud.put("status", 192);
		Uri cloudTask = resolver.insert(DownloadStatus.CONTENT_URI, cloud);
		ContentValues paused = new ContentValues();
		paused.put("uri", base + "/b");
		// A paused row is not fetched and stays at 190, the status a row gets when none is given.
		paused.put("control", 1);
		paused.put("destination", dir.getPath());
		Uri pausedTask = resolver.insert(DownloadStatus.CONTENT_URI, paused);
		ContentValues plain = new ContentValues();
		plain.put("uri", base + "/c.txt");
		plain.put("title", "c.txt");
		plain.put("destination", dir.getPath());
		Uri plainTask = resolver.insert(DownloadStatus.CONTENT_URI, plain);

		assertEquals("200", statusAfterWaiting(plainTask, "200"));
		assertTrue(new File(dir, "c.txt").exists());
		assertEquals("192", column(cloudTask, "status"));
		assertEquals("190", column(pausedTask, "status"));
		// One request in all: only the plain row was fetched.
		assertEquals(1, requests.get());
	}

	@Test
	public void tappingADownloadLinkInAPageAsksAndOnDownloadFetchesTheFile() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/page.html"));
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MxWebClientView tab = (MxWebClientView) activity.getViewManager().getCurrentClient();
		// The file name comes from the content disposition, "song.mp3".
		shadowOf(tab.getWebView()).getDownloadListener().onDownloadStart(base + "/slow", "Mozilla",
				"attachment; filename=\"song.mp3\"", "audio/mpeg", BODY.length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Download"
		Uri task = lastTask();
		assertEquals("192", statusAfterWaiting(task, "192"));
		release.countDown();
		assertEquals("200", statusAfterWaiting(task, "200"));
		assertEquals(new String(BODY), new String(Files.readAllBytes(new File(dir, "song.mp3").toPath())));
	}
}
