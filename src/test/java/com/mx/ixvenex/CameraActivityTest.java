package com.mx.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.tablet.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

	@Test
	public void pictureIsCroppedAndHandedToAccountScreen() throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent().putExtra(CameraActivity.FLAG, CameraActivity.ACCOUNT_FLAG)).setup().get();
		SurfaceView view = (SurfaceView) camera.findViewById(R.id.surface_camera);
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(view.getHolder());
		// the camera device delivers a 300x200 JPEG
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		camera.pictureCallBack.onPictureTaken(jpeg.toByteArray(), null);

		Intent crop = shadowOf(camera).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertTrue(camera.isFinishing());
		CropImage screen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		screen.findViewById(R.id.crop_save).performClick();
		Intent account = shadowOf(screen).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		Bitmap avatar = BitmapFactory.decodeStream(new FileInputStream(account.getData().getPath()));
		assertEquals(200, avatar.getWidth());
		assertEquals(200, avatar.getHeight());
	}
}
