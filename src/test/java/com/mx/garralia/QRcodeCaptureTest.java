package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeCaptureTest {

	private static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}

	/** Opens the capture screen, its surface comes up and the camera sees frame for a second. */
	private static MxQRcodeCaptureActivity scan(Bitmap frame) {
		CameraManager.setFrame(frame);
		MxQRcodeCaptureActivity a = Robolectric.buildActivity(MxQRcodeCaptureActivity.class).setup().get();
		SurfaceView view = (SurfaceView) a.findViewById(R.id.qrcode_preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(view.getHolder());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	private static void assertOpens(MxQRcodeCaptureActivity a, String url) {
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MxActionDefine.MX_OPEN_URL_ACTION, open.getAction());
		assertEquals(url, open.getDataString());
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
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.qrcode_rl_scan_result).getVisibility());
		assertEquals("Meeting at noon, room 4", ((TextView) a.findViewById(R.id.qrcode_result_view)).getText().toString());
		a.findViewById(R.id.qrcode_result_btn_back).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.qrcode_rl_scan_result).getVisibility());
		CameraManager.setFrame(qr("tel:+123456789"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+123456789", dial.getDataString());
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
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
}
