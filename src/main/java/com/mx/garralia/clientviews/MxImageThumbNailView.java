/*
 * Shows an image passed inline in the url by decoding the Base64 text from the first comma onward
 * into a bitmap.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.braretro.MxActivity;

public class MxImageThumbNailView extends MxBrowserClientView {

	ImageView imageView;

	public MxImageThumbNailView(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);
		imageView = new ImageView(activity);
		addView(imageView);
	}

	@Override
	protected void doLoadUrl(String url) {
		byte[] byteArray = Base64.decode(url.substring(url.indexOf(',', 0), url.length()), Base64.DEFAULT);
		// BitmapFactory returns null for bytes it cannot decode, which leaves the image view
		// empty.
		Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		imageView.setImageBitmap(bmp);
	}
}
