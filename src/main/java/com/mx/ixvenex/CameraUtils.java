/*
 * Stores camera JPEG bytes as a file in the MxBrowser folder on external storage, rotating them
 * first when asked. getPictureFile builds the path that both the writer and the readers use.
 */
package com.mx.ixvenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps the picture the camera screen takes, for the crop screen. */
public class CameraUtils {

	public static final String pictureName = "camera_picture.jpg";

	public static File getPictureFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "MxBrowser/" + name);
	}

	/** Writes the camera's JPEG data, turned by rotation degrees, as the picture named name. */
	public static boolean storeByteImage(Context context, byte[] data, int quality, String name, int rotation) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// decodeByteArray returns null for data it can't decode, which is reported as false.
		if (bitmap == null) {
			return false;
		}
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// Rotating creates a new bitmap. For 90 or 270 degrees, its width and height swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		File file = getPictureFile(name);
		// If the folder can't be made, the failure shows up as the IOException below, which
		// returns false.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
