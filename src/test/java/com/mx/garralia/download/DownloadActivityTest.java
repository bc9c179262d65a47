package com.mx.garralia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the download list screen over rows written straight into the download provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private ContentResolver resolver;
	private File dir;

	@Before
	public void setUp() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// the main screen starts the program before its menu opens the download screen
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		dir = Files.createTempDirectory("downloads").toFile();
		BrowserPreferences.getInstance().downloadsDir = dir.getPath() + "/";
	}

	@After
	public void tearDown() {
		resolver.delete(DownloadStatus.CONTENT_URI, null, null); // stops what still runs
		// Lets the stop work posted by the delete run before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a row directly, with no fetch of its own. A null data file leaves _data unset, for
	 * rows that have no file.
	 */
	private Uri task(String title, int status, int control, long total, long current, File data) {
		ContentValues v = new ContentValues();
		v.put("uri", "http://127.0.0.1:9/" + title);
		v.put("title", title);
		v.put("status", status);
		v.put("control", control);
		v.put("total_bytes", total);
		v.put("current_bytes", current);
		v.put("type", "normal");
		v.put("visibility", 1);
		if (data != null) {
			v.put("_data", data.getPath());
		}
		return resolver.insert(DownloadStatus.CONTENT_URI, v);
	}

	private DownloadActivity open() {
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		// Idling lets the list's cursor load before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private View row(DownloadActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.downloader_list);
		// Builds a fresh row from the adapter, so no layout pass is needed.
		return list.getAdapter().getView(position, null, list);
	}

	private int count() {
		Cursor c = resolver.query(DownloadStatus.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void theListShowsEachTaskWithItsProgressAndState() throws Exception {
		File done = new File(dir, "done.txt");
		// A full 2048-byte file, so the finished row has a real file behind it.
		Files.write(done.toPath(), new byte[2048]);
		task("done.txt", 200, 0, 2048, 2048, done);
		task("half.zip", 193, 1, 1000, 500, null);
		DownloadActivity activity = open();

		View paused = row(activity, 0); // newest first
		assertEquals("half.zip", ((TextView) paused.findViewById(R.id.download_title)).getText().toString());
		// 500 of 1000 bytes shows as "50%".
		assertEquals("50%", ((TextView) paused.findViewById(R.id.download_progress_text)).getText().toString());
		assertEquals(View.VISIBLE, paused.findViewById(R.id.download_progress_bar_suspend).getVisibility());
		View finished = row(activity, 1);
		assertEquals("done.txt", ((TextView) finished.findViewById(R.id.download_title)).getText().toString());
		// A finished row hides its progress text.
		assertEquals(View.GONE, finished.findViewById(R.id.download_progress_text).getVisibility());
	}

	@Test
	public void theRowButtonPausesARunningTaskAndResumesIt() throws Exception {
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")); // takes the transfer, never answers
		Uri uri = task("big.iso", 192, 0, 0, 0, null);
		ContentValues v = new ContentValues();
		v.put("uri", "http://127.0.0.1:" + silent.getLocalPort() + "/big.iso");
		// The row is inserted with the default port-9 address, then pointed at the silent socket.
		resolver.update(uri, v, null, null);
		DownloadActivity activity = open();

		row(activity, 0).findViewById(R.id.download_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = resolver.query(uri, new String[] { "status", "control" }, null, null, null);
		c.moveToFirst();
		assertEquals(194, c.getInt(0)); // no ranges: the transfer is stopped
		// The first tap sets control to 1. The second sets it back to 0 and the status returns to
		// 192.
		assertEquals(1, c.getInt(1));
		c.close();

		row(activity, 0).findViewById(R.id.download_btn).performClick();
		c = resolver.query(uri, new String[] { "status", "control" }, null, null, null);
		c.moveToFirst();
		assertEquals(192, c.getInt(0));
		assertEquals(0, c.getInt(1));
		c.close();
		silent.close();
	}

	@Test
	public void deletingOneAndClearingAllAskFirst() throws Exception {
		task("a.txt", 200, 0, 1, 1, null);
		task("b.txt", 193, 1, 10, 5, null);
		File file = new File(dir, "old.txt");
		Files.write(file.toPath(), new byte[10]);
		task("old.txt", 200, 0, 10, 10, file);
		DownloadActivity activity = open();

		activity.cursorPosition = 0; // newest first
		// Rows are a, b, old.txt, newest first, so position 0 is old.txt. Confirming removes that
		// row and its file, leaving 2 of 3.
		activity.showDeleteDialog();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, count());
		assertFalse(file.exists());

		// This command asks before it clears: cancelling keeps both remaining rows, and confirming
		// leaves none.
		activity.handleCommand(32770, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, count());
		activity.handleCommand(32770, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count());
	}

	@Test
	public void aNewTaskFromATypedUrlIsFetchedAndABadUrlRefused() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			ex.sendResponseHeaders(200, 5);
			ex.getResponseBody().write("hello".getBytes());
			ex.close();
		});
		server.start();
		try {
			DownloadActivity activity = open();
			// The menu key opens the screen's popup menu; its first item must be "new task".
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.context_menu_grid_view);
			assertEquals(activity.getString(R.string.downloader_new_task), ((MxMenuItemImpl) menu.getItemAtPosition(0)).getTitle().toString());
			menu.performItemClick(null, 0, 0); // the screen's menu: "new task"
			EditText edit = (EditText) activity.findViewById(R.id.downloader_url_edit);
			// An empty text, a non-http scheme and a scheme with no host are each refused with a
			// toast, and no row is inserted.
			for (String url : new String[] { "", "ftp://host/file.bin", "http://" }) {
				edit.setText(url);
				activity.findViewById(R.id.downloader_new_task_confirm).performClick();
				assertEquals(activity.getString(R.string.downloader_bad_url), ShadowToast.getTextOfLatestToast());
				// Resetting means each case must raise its own toast, not pass on the one before
				// it.
				ShadowToast.reset();
			}
			assertEquals(0, count());
			edit.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt");
			activity.findViewById(R.id.downloader_new_task_confirm).performClick();
			String status = null;
			// Polls for up to about 5 s until the row reads "200".
			for (int i = 0; i < 250 && !"200".equals(status); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				Cursor c = resolver.query(DownloadStatus.CONTENT_URI, new String[] { "status" }, null, null, null);
				status = c.moveToFirst() ? c.getString(0) : null;
				c.close();
			}
			assertEquals("200", status);
			// With no name from the server, the file is named after the URL's last segment.
			assertEquals("hello", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theServersHeadersCountWhateverTheirCase() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			// The JDK server sends this name as "Content-disposition".
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\""); // sent as Content-disposition
			ex.sendResponseHeaders(200, 5);
			ex.getResponseBody().write("hello".getBytes());
			ex.close();
		});
		server.start();
		try {
			// The URL "/get?id=2" gives no usable name, so "report.txt" can only come from the
			// header, matched whatever its case.
			open().downloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=2");
			for (int i = 0; i < 250 && !new File(dir, "report.txt").exists(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("hello", new String(Files.readAllBytes(new File(dir, "report.txt").toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tappingAFinishedTaskOpensItsFileWithItsType() throws Exception {
		File file = new File(dir, "a.pdf");
		Files.write(file.toPath(), new byte[4]);
		ContentValues v = new ContentValues();
		v.put("mimetype", "application/pdf");
		// The type is set by a separate update, because task() takes no mimetype.
		resolver.update(task("a.pdf", 200, 0, 4, 4, file), v, null, null);
		DownloadActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.downloader_list);
		list.performItemClick(row(activity, 0), 0, list.getAdapter().getItemId(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The file is opened by its file Uri, with the type taken from the row's mimetype column.
		assertEquals(Uri.fromFile(file), intent.getData());
		assertEquals("application/pdf", intent.getType());
	}

	@Test
	public void renamingAFinishedFileMovesItAndAnEmptyNameOrCancelKeepsIt() throws Exception {
		File file = new File(dir, "a.txt");
		Files.write(file.toPath(), new byte[4]);
		Uri uri = task("a.txt", 200, 0, 4, 4, file);
		DownloadActivity activity = open();
		activity.cursorPosition = 0;
		activity.showRenameDialog();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.download_rename);
		assertEquals("a.txt", name.getText().toString());
		name.setText("");
		// An empty name gets a toast and no rename. Cancel then closes the dialog with the file
		// unchanged.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.download_file_name_empty), ShadowToast.getTextOfLatestToast());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(file.exists());

		activity.showRenameDialog();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.download_rename)).setText("b.txt");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Renaming moves the file and updates both title and _data to the new name.
		assertFalse(file.exists());
		Cursor c = resolver.query(uri, new String[] { "title", "_data" }, null, null, null);
		c.moveToFirst();
		assertEquals("b.txt", c.getString(0));
		assertEquals(new File(dir, "b.txt").getPath(), c.getString(1));
		c.close();
		assertTrue(new File(dir, "b.txt").exists());
	}

	@Test
	public void aPageLinkTheServerAnswersWith404EndsAsAFailedTaskThatSaysSoWhenTapped() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			// A length of -1 tells the JDK server to send no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		try {
			MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/page.html"))).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			MxWebClientView tab = (MxWebClientView) browser.getViewManager().getCurrentClient();
			// Called directly, as the page would call it for a file link. With no content
			// disposition, the name comes from "gone.zip".
			shadowOf(tab.getWebView()).getDownloadListener().onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/gone.zip", "Mozilla", null, "application/zip", 10);
			String status = null;
			// The server's 404 ends up stored as the task's status.
			for (int i = 0; i < 250 && !"404".equals(status); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				Cursor c = resolver.query(DownloadStatus.CONTENT_URI, new String[] { "status" }, null, null, null);
				status = c.moveToFirst() ? c.getString(0) : null;
				c.close();
			}
			assertEquals("404", status);
			DownloadActivity activity = open();
			ListView list = (ListView) activity.findViewById(R.id.downloader_list);
			list.performItemClick(row(activity, 0), 0, list.getAdapter().getItemId(0));
			// Tapping a failed task shows the failure dialog instead of opening a file.
			assertEquals(activity.getString(R.string.download_failed_generic_dlg_title),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			server.stop(0);
		}
	}
}
