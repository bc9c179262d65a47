/*
 * The picture is read from CameraUtils' file, so the camera screen must have stored it first. If
 * the file is missing or can't be decoded, the screen closes at once. Saving writes the square as
 * a PNG in the same folder and passes its file URI to AccountActivity as intent data. Either
 * button finishes the screen.
 */
package com.mx.ixvenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The crop screen: shows the camera's picture and saves its middle square as the avatar. */
public class CropImage extends Activity implements View.OnClickListener {

	public static final String AVATAR_NAME = "avatar_crop.png";

	private Bitmap picture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		picture = decode(CameraUtils.getPictureFile(CameraUtils.pictureName));
		if (picture == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image_view)).setImageBitmap(picture);
		findViewById(R.id.crop_save).setOnClickListener(this);
		findViewById(R.id.crop_discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_save) {
			File file = save();
			if (file != null) {
				startActivity(new Intent(this, AccountActivity.class).setData(Uri.fromFile(file)));
			}
		}
		// This runs for both buttons, after AccountActivity is started, so this screen leaves the
		// back stack either way.
		finish();
	}

	private static Bitmap decode(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// decodeStream returns null for data it can't decode, and onCreate treats that like a
			// missing file.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private File save() {
		int side = Math.min(picture.getWidth(), picture.getHeight());
		// The offsets centre the square. For example, a 640x480 picture gives side 480, left edge
		// (640-480)/2 = 80, and top edge 0.
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		File file = CameraUtils.getPictureFile(AVATAR_NAME);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return square.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
		} catch (IOException e) {
			return null;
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
