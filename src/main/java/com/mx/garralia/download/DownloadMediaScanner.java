package com.mx.garralia.download;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Lets the media scanner index a finished download (pictures, music, video show up in other apps). */
final class DownloadMediaScanner {
	static void scan(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null,
				new ScanCompletedListener(new DownloadMediaScanner()));
	}
}
