/*
 * Drives the QR capture screen under Robolectric with native graphics, feeding it real QR bitmaps
 * made by ZXing. scan hands a frame to CameraManager, builds the activity, fires the preview
 * surface callbacks and lets the main looper run, after which each test checks what the screen
 * started or showed. The cases cover a URL opening in the browser, plain text shown with a back
 * button that resumes scanning into a dial intent, a blank frame that keeps scanning, and gallery
 * picks answered by a small content provider.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeCaptureTest {

	private static Bitmap qr(String text) throws Exception {
		// Each BitMatrix module becomes one pixel of the 240×240 bitmap: black where set, white
		// elsewhere.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}

	/** Opens the capture screen, its surface comes up and the camera sees frame for a second. */
	private static MxQRcodeCaptureActivity scan(Bitmap frame) {
		// The frame is set before the activity is built, so it is already there once scanning
		// starts.
		CameraManager.setFrame(frame);
		MxQRcodeCaptureActivity a = Robolectric.buildActivity(MxQRcodeCaptureActivity.class).setup().get();
		SurfaceView view = (SurfaceView) a.findViewById(R.id.qrcode_preview_view);
		// Robolectric's fake surface holder creates no surface by itself; calling every registered
		// callback starts the preview as a real surface would.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(view.getHolder());
		// Runs the main looper's tasks due within one second of fake time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	private static void assertOpens(MxQRcodeCaptureActivity a, String url) {
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MxActionDefine.MX_OPEN_URL_ACTION, open.getAction());
		assertEquals(url, open.getDataString());
		// The intent must also resolve to the browser activity, not merely carry the action.
		assertEquals("com.mx.garralia.MxBrowserActivity", a.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		assertTrue(a.isFinishing());
	}

	@Test
	public void scannedUrlOpensInBrowser() throws Exception {
		assertOpens(scan(qr("http://www.example.com/qr?id=7")), "http://www.example.com/qr?id=7");
	}

	@Test
	public void textIsShownAndBackScansAgain() throws Exception {
		MxQRcodeCaptureActivity a = scan(qr("Meeting at noon, room 4"));
		// Text that is not a link starts nothing and is shown in the result panel instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qrcode_rl_scan_result).getVisibility());
		assertEquals("Meeting at noon, room 4", ((TextView) a.findViewById(R.id.qrcode_result_view)).getText().toString());
		a.findViewById(R.id.qrcode_result_btn_back).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.qrcode_rl_scan_result).getVisibility());
		// A new frame after back is scanned without reopening the screen.
		CameraManager.setFrame(qr("tel:+123456789"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+123456789", dial.getDataString());
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		// An all-white bitmap has no code to find.
		Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		MxQRcodeCaptureActivity a = scan(blank);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.qrcode_rl_scan_result).getVisibility());
		CameraManager.setFrame(qr("https://example.org/"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertOpens(a, "https://example.org/");
	}

	/** the gallery (media provider): a picked picture's address ends in its file's path, as one segment */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaColumns.DATA });
			// pick encodes the whole file path into one segment, and getLastPathSegment decodes
			// it: /tmp/p.png travels as %2Ftmp%2Fp.png and comes back as /tmp/p.png.
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void pick(MxQRcodeCaptureActivity a, Bitmap picture) throws Exception {
		// Written as PNG, which is lossless, so the decoded pixels match the bitmap exactly.
		File file = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(a, file);
	}

	private static void pick(MxQRcodeCaptureActivity a, File file) throws Exception {
		a.findViewById(R.id.qrcode_capture_choose_from_gallary).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The picker intent is answered with RESULT_OK and a content URI under the media
		// authority.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + Uri.encode(file.getPath()))));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPictureFromTheGalleryWithoutACodeSaysSoAndOneWithACodeOpensIt() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		MxQRcodeCaptureActivity a = Robolectric.buildActivity(MxQRcodeCaptureActivity.class).setup().get();
		Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		pick(a, blank);
		assertEquals(a.getString(R.string.text_qrcode_no_text), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A text file is no picture at all and must give the same message as a picture without a
		// code.
		File notes = File.createTempFile("notes", ".txt");
		Files.write(notes.toPath(), "no picture".getBytes());
		// Clearing the toasts makes the next assertion see only the toast from this pick.
		ShadowToast.reset();
		pick(a, notes);
		assertEquals(a.getString(R.string.text_qrcode_no_text), ShadowToast.getTextOfLatestToast());
		pick(a, qr("http://www.example.com/from-gallery"));
		assertOpens(a, "http://www.example.com/from-gallery");
	}
}
