/*
 * Downloads article thumbnails on one background thread and posts each finished bitmap back to its
 * ImageView on the view's own thread. The view's tag holds the URL it last asked for, so a
 * recycled row that was rebound to another article ignores the stale image. stop shuts the thread
 * down, and the next load starts a fresh one.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mx.garralia.net.BrowserUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台下载文章缩略图，列表不可见时停止
 */
final class NewsImageLoader {

	private ExecutorService executor;

	void load(final ImageView image, final String url) {
		image.setTag(url);
		// Clears the previous image so a reused row doesn't show the old article's picture while
		// the new one downloads.
		image.setImageDrawable(null);
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = BrowserUtils.downloadBitmap(url);
				image.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	void stop() {
		if (executor != null) {
			// shutdownNow interrupts the running download and drops the queued ones.
			executor.shutdownNow();
			executor = null;
		}
	}
}
