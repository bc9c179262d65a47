/*
 * UiTask that downloads one page of recommended sites and gives the text to the fragment to parse.
 * The raw bytes are written to the page's cache file only when parsing succeeds, and ReadCacheTask
 * reads that file later. The static download helper is also used by DownloadIconTask for icons.
 */
package com.mx.garralia.navigation;

import com.mx.braretro.UiTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// downloads one page of the recommended sites, shows it and keeps it as the page's cache
final class FetchPageTask extends UiTask {
	// the recommendation server (no address known: placeholder)
	public static String recommendUrl = "http://mm.vendor.example/quickdial/recommend?dev=%dev%&apl=%apl%&country=%country%&lan=%lan%&page=%page%";

	final QuickDialRecommendFragment fragment;
	final int page;
	final File cacheFile;

	FetchPageTask(QuickDialRecommendFragment fragment, int page, File cacheFile) {
		// The task id is the cache file's hash, so tasks for the same page file share an id.
		super(cacheFile.hashCode());
		this.fragment = fragment;
		this.page = page;
		this.cacheFile = cacheFile;
	}

	/**
	 * Returns the whole body, or null on a status other than 200 or on any exception; connect and
	 * read timeouts are both 20 seconds.
	 */
	static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void execute2() {
		// buildUrl receives the template and the page number to fill in.
		byte[] data = download(QuickDialRecommendFragment.buildUrl(recommendUrl, page));
		if (data == null) {
			if (page == 1) {
				fragment.updateLoadingStateOnUiThread();
			} else {
				fragment.retryPreviousPage();
			}
			return;
		}
		try {
			// Only a response that parses is cached, so a bad reply is not read back from the
			// cache.
			if (fragment.parseResponse(new String(data, "UTF-8"))) {
				FileOutputStream out = new FileOutputStream(cacheFile);
				out.write(data);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
