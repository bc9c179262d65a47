/*
 * UiTask that fetches icon bytes with FetchPageTask.download, writes them to the cache path, and
 * then has the fragment post the bitmap into the view.
 */
package com.mx.garralia.navigation;

import android.widget.ImageView;

import com.mx.braretro.UiTask;

import java.io.File;
import java.io.FileOutputStream;

// downloads a recommended site's icon into the icon cache, then shows it
final class DownloadIconTask extends UiTask {
	final QuickDialRecommendFragment fragment;
	final String url;
	final String path;
	final ImageView imageView;

	DownloadIconTask(QuickDialRecommendFragment fragment, String url, String path, ImageView imageView) {
		// The task id is the cache path's hash, so tasks for the same path share an id.
		super(path.hashCode());
		this.fragment = fragment;
		this.url = url;
		this.path = path;
		this.imageView = imageView;
	}

	@Override
	protected void execute2() {
		byte[] data = FetchPageTask.download(url);
		if (data == null) {
			return;
		}
		try {
			File file = new File(path);
			// Parent folders are created first; a failed write skips the display step.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		fragment.postIconBitmap(path, imageView);
	}
}
