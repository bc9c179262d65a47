/*
 * Handles a tap on a download row's button. It reads the row's DownloadTag, loads that download's
 * control, status, path, range-support and type columns from the provider, and then either copies
 * a small text file to the clipboard or changes the download's state. Ordinary downloads are
 * paused, resumed, restarted or reset through provider writes or DownloadUtils, while cloud
 * transfer types go to CloudTransferHelper. Paths that do not return early end by calling
 * DownloadUtils.notifyDownloadsChanged.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.FileUtil;

import java.io.File;

final class DownloadItemClickListener implements OnClickListener {
	final DownloadListAdapter adapter;
	
	DownloadItemClickListener(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View view) {
		// The tag is the DownloadTag that the adapter sets on the button in bindView, so this cast
		// fails for a view without one.
		DownloadTag downloadTag = (DownloadTag) view.getTag();
		int downloadId = downloadTag.downloadId;

		String downloadid = "current id:" + String.valueOf(downloadId);
		// Reads only the row for this id. If the row is missing, the else branch below just closes
		// the cursor and notifies.
		Cursor c =adapter.context.getContentResolver().query(
				ContentUris.withAppendedId(DownloadStatus.CONTENT_URI,downloadId),
				new String[] { "control", "status",
						"_data", "supportrange", "type" },
						null, null, null);
		if (c != null && c.moveToFirst()) {
			int mControlValue = c.getInt(c.getColumnIndex("control"));
			String dataValue = c.getString(c.getColumnIndex("_data"));
			int mStatus = c.getInt(c.getColumnIndex("status"));
			// 是否支持断点
			int supportRange = c.getInt(c.getColumnIndex("supportrange"));
			int column_type = c.getColumnIndexOrThrow("type");
			String downloadType = c.getString(column_type);
			// The cursor is closed as soon as its values are copied out, so the early returns
			// below cannot leave it open.
			c.close();
			
			if(downloadTag.isTextCopy) {
				if (!TextUtils.isEmpty(dataValue)) {
					// Files over 307200 bytes are not copied and show no toast. An empty path also
					// returns with nothing shown.
					if (new File(dataValue).length() > 307200L) {
						return;
					}
					String text = FileUtil.readFileText(dataValue);
					if (text != null) {
						ClipboardManager clipboard = (ClipboardManager) adapter.context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(text);
						Toast.makeText(adapter.context, R.string.download_copy_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(adapter.context, R.string.download_copy_fail, Toast.LENGTH_SHORT).show();
					}	
				}
				return;
			}
			
			if (TextUtils.isEmpty(downloadType) || "normal".equals(downloadType) ) {
				// Status bands decide the action: 200 to 249 does nothing, 400 to 599 resets the
				// row, 700 or 0 restarts, and any other status is decided by the control value.
				// For example, status 192 with control 0 and supportrange 1 only sets control to
				// 1.
				if (mStatus < 200 || mStatus >= 250) {
					if (mStatus < 400 || mStatus >= 600) {
						if (mStatus != 700 && mStatus != 0) {
							if (mControlValue == 0) {
								// When supportrange is 0, the file is deleted, both byte counts
								// are zeroed, and the row gets status 194 with control 1, which
								// the adapter draws with the start icon. With range support, only
								// the control changes and the partial file is kept.
								if (supportRange == 0) {
									//删除文件
			                        if (dataValue != null) {
			                            File file = new File(dataValue);
			                            if (file.exists()) {
			                            	file.delete();
			                            }
			                        }
			                        //取消下载
			                        ContentValues values = new ContentValues();
			                        values.put("total_bytes", 0);
			                        values.put("current_bytes", 0);
			                        values.put("status", 194);
				                    values.put("control", 1);
				                    adapter.context.getContentResolver().update(ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, downloadId), values, null, null);
				                    adapter.notifyDataSetChanged();
								} else {
									DownloadUtils.setControl(adapter.context, downloadId, 1);
								}
							} else if (mControlValue == 1) {
								//试着创建文件
								FileUtil.createFile(dataValue);
								// Control 1 switches back to 0 after the target file is re-created
								// at its stored path.
								DownloadUtils.setControl(adapter.context, downloadId, 0);
							}	
		                } else {
		                	DownloadUtils.restartDownload(adapter.context, downloadId, mControlValue, supportRange, dataValue);
		                }
					} else {
						//删除文件并重置下载状态
						if (dataValue != null) {
							File file = new File(dataValue);
							if (file.exists()) {
								file.delete();
							}
						}
						// Statuses 400 to 599 delete the file, clear current_bytes and set status
						// and control to 0. The return skips the final notification.
						ContentValues values = new ContentValues();
						values.put("current_bytes", 0);
						values.put("status", 0);
						values.put("control", 0);
						adapter.context.getContentResolver().update(ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, downloadId), values, null, null);
						return;
					}
				} else {
					return;
				}
			} else if (downloadType.equals("disk") || downloadType.equals("push") || "normal_disk".equals(downloadType) || "normal_push".equals(downloadType)) {
				// For cloud types, completed transfers ignore the tap, while stopped, paused or
				// waiting ones resume. Uploading ones and status 192 pause, and any other status
				// only reaches the notification.
				if (DownloadStatus.isStatusUploadCompleted(mStatus) || DownloadStatus.isStatusCompleted(mStatus)) {
					//不接受暂停
					return;
				} else if (DownloadStatus.isStatusStopped(mStatus) || DownloadStatus.isStatusPaused(mStatus) || DownloadStatus.isStatusUploadPaused(mStatus) || DownloadStatus.isStatusWaiting(mStatus)) {
					// 恢复
					CloudTransferHelper.resumeTask(adapter.context, ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, downloadId), true);
				} else if (DownloadStatus.isStatusUploading(mStatus) || 192 == mStatus) {
					// 暂停
					CloudTransferHelper.pauseTask(adapter.context, ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, downloadId), true);
				}	
			}
		} else if (c != null) {
			c.close();
		}
		DownloadUtils.notifyDownloadsChanged(adapter.context);
	}
}
