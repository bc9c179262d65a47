/*
 * Receives the result of a cloud delete started by deleteCloudFile. It carries the list view and
 * its progress dialog so the outcome can be reported.
 */
package com.mx.garralia.download;

import android.app.ProgressDialog;

import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.tablet.R;

class DeleteCloudFileCallback extends SimpleFileSyncCallback
{
	final CloudDownloadsListView listView;
	final ProgressDialog progressDialog;
	
	DeleteCloudFileCallback(CloudDownloadsListView view, ProgressDialog dialog)
	{
		super();
		listView = view;
		progressDialog = dialog;
	}

	protected  String logTag = "DLView";

	@Override
	public int on_return(String url, String method, String local_path,
			int handle, Object object_handle, byte[] data_ptr, int data_size) 
	{
		String message;
		// A handle of 0 picks the success text; any other value picks the failure text.
		if (handle == 0) {
			message = listView.getContext().getString(
					R.string.downloader_delete_file_prompt);
		} else {
			message = listView.getContext().getString(
					R.string.downloader_delete_file_fail_prompt);
		}
		// runOnUiThread makes DeleteResultRunnable run on the UI thread, where the dialog and
		// views can be touched.
		listView.activity.runOnUiThread(new DeleteResultRunnable(this, handle, message));
		return super.on_return(url, method, local_path, handle, object_handle, data_ptr,
				data_size);
	}
}
