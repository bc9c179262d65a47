// Stands in for com.mining.app.zxing.decoding.CaptureActivityHandler of an outside ZXing capture
// library that no registry serves: takes the camera's preview frames, decodes each with ZXing and
// hands the first result to the capture screen; a frame without a code asks for the next one.
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;
import com.mx.garralia.MxQRcodeCaptureActivity;
import com.mx.garralia.R;

import java.util.Hashtable;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;

	private final MxQRcodeCaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean scanning;

	public CaptureActivityHandler(MxQRcodeCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE) {
			Result result = decode((Bitmap) message.obj);
			if (result != null) {
				scanning = false;
				activity.handleDecode(result);
			} else {
				CameraManager.get().requestPreviewFrame(this, DECODE);
			}
		} else if (message.what == R.id.restart_preview) {
			if (!scanning) {
				restartPreviewAndDecode();
			}
		}
	}

	public void quitSynchronously() {
		scanning = false;
		removeMessages(DECODE);
	}

	private void restartPreviewAndDecode() {
		scanning = true;
		CameraManager.get().requestPreviewFrame(this, DECODE);
		activity.drawViewfinder();
	}

	private Result decode(Bitmap frame) {
		if (frame == null) {
			return null;
		}
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(frame))));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
