package com.mx.garralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.download.DownloadStatus;
import com.mx.melberio.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
	private ContentResolver resolver;

	private String statusAfterWaiting(Uri uri, String wanted) throws InterruptedException {
		String status = null;
		for (int i = 0; i < 250 && !wanted.equals(status); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			Cursor c = resolver.query(uri, new String[] { "status" }, null, null, null);
			status = c.moveToFirst() ? c.getString(0) : null;
			c.close();
		}
		return status;
	}

	private Uri lastTask() {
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
		assertTrue(CloudDiskTransfer.getInstance().initTransfer(context));
		File note = new File(dir, "note.txt");
		Files.write(note.toPath(), "hello cloud".getBytes());

		// "store in cloud disk" in the send dialog
		assertEquals(0, CloudTransferHelper.startCloudUpload(context, "note.txt", note.getPath()));
		assertEquals("2000", statusAfterWaiting(lastTask(), "2000"));
		assertTrue(new File(LocalFileSync.root, "42/disk/note.txt").exists());

		// a file another device put on the disk is listed and downloads from the cloud tab
		File other = new File(LocalFileSync.root, "42/disk/plan.txt");
		Files.write(other.toPath(), "from the phone".getBytes());
		ArrayList<FileEntry> files = new ArrayList<FileEntry>();
		CloudDiskTransfer.getInstance().getFileList(files);
		assertEquals(2, files.size());
		File copy = new File(dir, "plan.txt");
		assertEquals(0, CloudTransferHelper.startCloudDownload(context, other.length(), copy.getPath(), "/plan.txt"));
		assertEquals("200", statusAfterWaiting(lastTask(), "200"));
		assertEquals("from the phone", new String(Files.readAllBytes(copy.toPath())));
	}
}
