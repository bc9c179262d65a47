// Stands in for com.mining.app.zxing.camera.CameraManager, the camera driver of an outside ZXing
// capture library that no registry serves. The camera is a device: this plain stand-in "sees" the
// picture handed to setFrame (none: an empty view) and gives it to the decoder as preview frames.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	/** Time between two preview frames. */
	public static final long FRAME_INTERVAL = 200L;

	private static CameraManager cameraManager;
	private static Bitmap frame;

	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** What the camera sees from now on. */
	public static void setFrame(Bitmap bitmap) {
		frame = bitmap;
	}

	/**
	 * The holder is ignored and no device is opened, unlike the real driver, which previews onto
	 * the holder.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		previewing = true;
	}

	public void closeDriver() {
		previewing = false;
	}

	/** Hands the next preview frame (a Bitmap, or null) to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (previewing && handler != null) {
			handler.sendMessageDelayed(handler.obtainMessage(what, frame), FRAME_INTERVAL);
		}
	}
}
