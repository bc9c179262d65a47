/*
 * Runnable that reads a cached page file as UTF-8 and passes it to the fragment's parser. If
 * reading or parsing fails, it deletes the file and has the fragment fetch that page again.
 */
package com.mx.garralia.navigation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

// a page of the list saved earlier; an unreadable one is fetched again
final class ReadCacheTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final File cacheFile;
	final int page;

	ReadCacheTask(QuickDialRecommendFragment fragment, File cacheFile, int page) {
		this.fragment = fragment;
		this.cacheFile = cacheFile;
		this.page = page;
	}

	@Override
	public void run() {
		String content = null;
		try {
			FileInputStream in = new FileInputStream(cacheFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			content = out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (content == null || !fragment.parseResponse(content)) {
			// Deleting first keeps a bad file from being read again; FetchPageTask rewrites it
			// only after a good parse.
			cacheFile.delete();
			fragment.fetchPage(page, cacheFile);
		}
	}
}
