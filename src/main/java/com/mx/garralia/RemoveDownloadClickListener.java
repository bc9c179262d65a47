/*
 * Click handler that removes the activity's lastUserId entry from the FileTypes file cache and
 * dismisses the activity's shared dialog field.
 */
package com.mx.garralia;

import android.view.View;

import com.mx.garralia.cloud.FileTypes;

final class RemoveDownloadClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		FileTypes.fileCache.remove(activity.lastUserId);
		activity.dialog.dismiss();
	}

	RemoveDownloadClickListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}
	
	final MxBrowserActivity activity;
}
