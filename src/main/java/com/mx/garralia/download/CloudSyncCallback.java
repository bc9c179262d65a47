/*
 * Relays sync change notifications to the activity. Each on_change_notify posts a
 * SyncSuccessRunnable to the activity's notify handler, so follow-up work runs on that handler's
 * thread, then returns the base class result unchanged.
 */
package com.mx.garralia.download;

import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;

class CloudSyncCallback extends
		SimpleFileSyncCallback {
	final DownloadActivity activity;
	
	CloudSyncCallback(
			final DownloadActivity a) {
		super();
		activity = a;
	}

	@Override
	public int on_change_notify(String url, int filesync_type,
			 String type, String share_url, boolean is_file,
			boolean is_folder, byte[] fid, int fid_size, long op_size,
			 Object object_handle) {
		activity.getNotifyHandler().post(new SyncSuccessRunnable(this));
		return super.on_change_notify(url, filesync_type, type, share_url,
				is_file, is_folder, fid, fid_size, op_size, object_handle);
	}
}
