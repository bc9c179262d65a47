/*
 * Hands the stored path and ImageView to fragment.postIconBitmap, which does the decoding and
 * display.
 */
package com.mx.garralia.navigation;

import android.widget.ImageView;

// decodes a cached icon off the ui thread
final class DecodeIconTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final String path;
	final ImageView imageView;

	DecodeIconTask(QuickDialRecommendFragment fragment, String path, ImageView imageView) {
		this.fragment = fragment;
		this.path = path;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		fragment.postIconBitmap(path, imageView);
	}
}
