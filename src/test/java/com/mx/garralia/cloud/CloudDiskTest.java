package com.mx.garralia.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadStatus;
import com.mx.garralia.tablet.R;
import com.mx.melberio.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
	/**
	 * The resolver is set at the start of each test, before any helper queries through it.
	 */
	private ContentResolver resolver;

	/**
	 * This polls up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so work
	 * posted there can run. It returns the last status read, so a failed wait shows the real
	 * status in the assert.
	 */
	private String statusAfterWaiting(Uri uri, String wanted) throws InterruptedException {
		String status = null;
		for (int i = 0; i < 250 && !wanted.equals(status); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			status = status(uri);
		}
		return status;
	}

	private Uri lastTask() {
		// The newest task is the highest _id. This needs at least one row, or getString fails on
		// the empty cursor.
		Cursor c = resolver.query(DownloadStatus.DOWNLOAD_CONTENT_URI, new String[] { "_id" }, null, null, "_id desc");
		c.moveToFirst();
		Uri uri = Uri.withAppendedPath(DownloadStatus.DOWNLOAD_CONTENT_URI, c.getString(0));
		c.close();
		return uri;
	}

	@Test
	public void aFileSentToTheCloudDiskIsStoredListedAndDownloadsBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		File dir = Files.createTempDirectory("cloud").toFile();
		LocalFileSync.root = new File(dir, "disk");
		UserInfo user = new UserInfo();
		user.userId = "42";
		FileSyncManager.getInstance().setUserInfo(user);
		// The transfer must be initialised, with root and user already set, before any upload or
		// download is queued.
		assertTrue(CloudDiskTransfer.getInstance().initTransfer(context));
		File note = new File(dir, "note.txt");
		Files.write(note.toPath(), "hello cloud".getBytes());

		// "store in cloud disk" in the send dialog
		assertEquals(0, CloudTransferHelper.startCloudUpload(context, "note.txt", note.getPath()));
		assertEquals("2000", statusAfterWaiting(lastTask(), "2000"));
		// Uploads land under root/<userId>/disk/<name>, which here is 42/disk/note.txt.
		assertTrue(new File(LocalFileSync.root, "42/disk/note.txt").exists());

		// a file another device put on the disk is listed and downloads from the cloud tab
		File other = new File(LocalFileSync.root, "42/disk/plan.txt");
		Files.write(other.toPath(), "from the phone".getBytes());
		ArrayList<FileEntry> files = new ArrayList<FileEntry>();
		CloudDiskTransfer.getInstance().getFileList(files);
		// Two entries are expected: note.txt, uploaded above, and plan.txt, written straight to
		// the disk.
		assertEquals(2, files.size());
		File copy = new File(dir, "plan.txt");
		// The remote path is relative to the user's disk and starts with "/". The expected size is
		// taken from the file on disk.
		assertEquals(0, CloudTransferHelper.startCloudDownload(context, other.length(), copy.getPath(), "/plan.txt"));
		assertEquals("200", statusAfterWaiting(lastTask(), "200"));
		assertEquals("from the phone", new String(Files.readAllBytes(copy.toPath())));
	}

	/** the disk's worker waits until the latch opens: what is queued meanwhile runs after it */
	private static CountDownLatch holdDisk() {
		final CountDownLatch hold = new CountDownLatch(1);
		CloudDiskTransfer.getInstance().update(new SimpleFileSyncCallback() {
			@Override
			public int on_return(String u, String a, String p, int err, Object d, byte[] out, int len) {
				try {
					// An interrupt is swallowed and the callback still returns 0, so the queue
					// moves on either way.
					hold.await();
				} catch (InterruptedException e) {
				}
				return 0;
			}
		}, "hold");
		return hold;
	}

	/** opens the latch and waits until the worker has run what was queued */
	private static void release(CountDownLatch hold) throws Exception {
		hold.countDown();
		// The marker is queued after everything else, so its callback running means all earlier
		// work on the worker has run. The main looper is then idled for results the worker posted
		// there.
		final CountDownLatch ran = new CountDownLatch(1);
		CloudDiskTransfer.getInstance().update(new SimpleFileSyncCallback() {
			@Override
			public int on_return(String u, String a, String p, int err, Object d, byte[] out, int len) {
				ran.countDown();
				return 0;
			}
		}, "ran");
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String status(Uri uri) {
		Cursor c = resolver.query(uri, new String[] { "status" }, null, null, null);
		// Gives null when the row no longer exists, which is how a cancelled and removed task
		// shows up.
		String status = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return status;
	}

	@Test
	public void aCloudFileDownloadsFromTheCloudTabAndPausesResumesAndCancels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		((MxBrowser) context).initialize();
		File dir = Files.createTempDirectory("cloud").toFile();
		LocalFileSync.root = new File(dir, "disk");
		// Downloads from the cloud tab are written here, so film.mp4 and song.mp3 are looked for
		// under dir.
		AppConfig.cloudFileDir = dir.getPath() + "/";
		UserInfo user = new UserInfo();
		user.userId = "42";
		FileSyncManager.getInstance().setUserInfo(user);
		assertTrue(CloudDiskTransfer.getInstance().initTransfer(context));
		// Seed 1 gives the same 100000 bytes every run. Both files get identical content.
		byte[] film = new byte[100000];
		new Random(1).nextBytes(film);
		new File(LocalFileSync.root, "42/disk").mkdirs();
		Files.write(new File(LocalFileSync.root, "42/disk/film.mp4").toPath(), film);
		Files.write(new File(LocalFileSync.root, "42/disk/song.mp3").toPath(), film);
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		a.showCloudPage();
		ListView cloud = (ListView) a.findViewById(R.id.downloader_cloud_list);
		assertEquals(2, cloud.getAdapter().getCount());

		// tap a cloud file: its download shows on the list; its button pauses it before a byte moves
		CountDownLatch hold = holdDisk();
		// The cloud list order is not fixed, so film's index is found first and the other file is
		// 1 - at.
		int at = ((FileEntry) cloud.getAdapter().getItem(0)).path.equals("/film.mp4") ? 0 : 1;
		cloud.performItemClick(null, at, at);
		shadowOf(Looper.getMainLooper()).idle();
		Uri task = lastTask();
		ListView list = (ListView) a.findViewById(R.id.downloader_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("film.mp4", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
		// The button is pressed while the worker is held, so the pause is in place before any
		// transfer work runs.
		row.findViewById(R.id.download_btn).performClick();
		release(hold);
		assertEquals("193", status(task));
		File copy = new File(dir, "film.mp4");
		// A copy shorter than 100000 bytes shows the download did not finish before the pause.
		assertTrue(copy.length() < film.length);

		// the button again resumes it to the end
		hold = holdDisk();
		list.getAdapter().getView(0, null, list).findViewById(R.id.download_btn).performClick();
		release(hold);
		assertEquals("200", statusAfterWaiting(task, "200"));
		assertArrayEquals(film, Files.readAllBytes(copy.toPath()));

		// the other file: "delete" on its menu cancels the transfer and removes it from the list
		hold = holdDisk();
		a.showCloudPage();
		cloud.performItemClick(null, 1 - at, 1 - at);
		shadowOf(Looper.getMainLooper()).idle();
		task = lastTask();
		a.showDeleteDialog(); // on the newest task
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		release(hold);
		assertEquals(null, status(task));
		// File.length() returns 0 for a missing file, so this holds whether song.mp3 was never
		// made or was left empty.
		assertEquals(0, new File(dir, "song.mp3").length());
	}
}
