/*
 * Static bitmap helpers: filtered scaling, converting any Drawable to a Bitmap, and writing a
 * Bitmap as PNG.
 */
package com.mx.garralia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

	public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	public static Bitmap scale(Bitmap bm, int w, int h) {
		return scaleBitmap(bm, w, h);
	}

	public static Bitmap drawableToBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned, not a copy.
			return ((BitmapDrawable) d).getBitmap();
		}
		// A drawable with no intrinsic size reports -1. Each side is therefore clamped to at least
		// 1 pixel, which createBitmap requires.
		Bitmap bm = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		d.setBounds(0, 0, c.getWidth(), c.getHeight());
		d.draw(c);
		return bm;
	}

	public static void saveBitmap(File file, Bitmap bm) {
		try {
			FileOutputStream os = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
