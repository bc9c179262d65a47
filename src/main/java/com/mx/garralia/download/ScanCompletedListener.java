/*
 * Completion listener for MediaScannerConnection that holds its DownloadMediaScanner owner.
 * onScanCompleted receives the scanned path and content URI and does nothing with them.
 */
package com.mx.garralia.download;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener  implements MediaScannerConnection.OnScanCompletedListener {
		final DownloadMediaScanner owner;

	    ScanCompletedListener(DownloadMediaScanner downloadmediascanner) {
	    	
			super();
	        owner = downloadmediascanner;
	    }

	    @Override
	    public final void onScanCompleted(String path, Uri uri)
	    {
	    }
	}
