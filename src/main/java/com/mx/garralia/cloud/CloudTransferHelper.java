/*
 * Static entry points that keep rows in the DownloadStatus.DOWNLOAD_CONTENT_URI provider in step
 * with the cloud-disk and push transfer engines. Each start method first inserts or updates a row
 * and then hands that row's Uri to CloudDiskTransfer or MxFileTransfer. Pause, cancel and resume
 * read a row's status, type and server_path, dispatch by type to FileSyncManager or the engines,
 * and then write the new state back to the row. The bulk methods walk all rows by _id and call the
 * per-row methods, each of which opens and closes its own cursor. New-file counters are kept in
 * SharedPreferences and BrowserPreferences.
 */
package com.mx.garralia.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadStatus;
import com.mx.garralia.download.DownloadUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.garralia.net.BrowserUtils;
import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.Random;

public final class CloudTransferHelper {
    /**
     * Returns validateFile's non-zero code unchanged and leaves the provider untouched. Only on 0
     * does it insert a disk-type row at status 1990 and start the upload, returning the engine's
     * result instead.
     */
    public static int startCloudUpload(Context context, String title, String file) {
        int ret = FileTypes.validateFile(file);
        if (ret == 0) {
            // The server path is derived from the title, not the local path. The same value is
            // stored in the row and passed to the engine, so later pause and cancel calls keyed by
            // server_path refer to this task.
            String serverPath = CloudDiskTransfer.genServerPath(title);

            ContentValues values = new ContentValues();
            values.put("server_path", serverPath);
            values.put("_data", file);
            values.put("title", title);
            values.put("notificationpackage", context.getPackageName());
            values.put("notificationclass", DownloadActivity.class.getCanonicalName());
            values.put("mimetype", getMimeType(title));
            values.put("status", 1990);
            values.put("supportrange", true);
            values.put("visibility", 2);

            values.put("type", "disk");

            // When the file is missing at this point, total_bytes is simply not put, so the row
            // has no size value.
            File f = new File(file);
            if (f.exists()) {
                values.put("total_bytes", f.length());
            }

            // The inserted row's Uri is what the engine receives; the pause, cancel and resume
            // methods below are all keyed by that same Uri.
            Uri uri = context.getContentResolver().insert(DownloadStatus.DOWNLOAD_CONTENT_URI, values);
            ret = CloudDiskTransfer.getInstance().uploadFileNonblock(title, file, serverPath, uri);
            String msg = "startCloudDiskUpload ret=" + ret;
        }
        return ret;
    }

    /**
     * Refuses a second download for a server path that any existing row already holds, returning
     * -101 without inserting. Otherwise it makes the local name unique, inserts a disk row at
     * status 192 with the given size, and starts a non-blocking download.
     */
    public static int startCloudDownload(Context context, long totalBytes, String file, String serverPath) {
        int ret = 0;
        Cursor cursor = context.getContentResolver().query(DownloadStatus.DOWNLOAD_CONTENT_URI,
                DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");
        boolean taskExists = false;
        if (cursor != null) {
            // This is a linear scan over every row. getColumnIndexOrThrow turns a missing
            // server_path column into an exception here rather than a silent -1.
            int columnIndex = cursor.getColumnIndexOrThrow("server_path");
            while (cursor.moveToNext()) {
                String serverpath = cursor.getString(columnIndex);
                if (serverpath != null && serverpath.equals(serverPath)) {
                    taskExists = true;
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (taskExists) {
            // a task for this server path already exists
            ret = -101;
        } else {
            // Example: if /sdcard/a.txt exists, the file becomes /sdcard/a-1.txt or a later free
            // number. The title is then the part after the last slash, such as a-1.txt, and it
            // also drives the MIME lookup.
            String fileUniqueName = createUniqueFileName(file);

            String title = fileUniqueName.substring(fileUniqueName.lastIndexOf('/') + 1);

            ContentValues values = new ContentValues();
            values.put("server_path", serverPath);

            values.put("_data", fileUniqueName);
            values.put("title", title);
            values.put("notificationpackage", context.getPackageName());
            values.put("notificationclass", DownloadActivity.class.getCanonicalName());
            values.put("mimetype", getMimeType(title));
            values.put("status", 192);
            values.put("supportrange", true);
            values.put("visibility", 1);

            values.put("type", "disk");
            values.put("total_bytes", totalBytes);

            Uri uri = context.getContentResolver().insert(DownloadStatus.DOWNLOAD_CONTENT_URI, values);

            ret = CloudDiskTransfer.getInstance().downloadFileNonblock(serverPath, title, fileUniqueName, uri);
            String msg = "startCloudDiskDownload ret=" + ret;
        }
        return ret;
    }

    /**
     * Unlike the disk download, there is no duplicate check, total_bytes starts at 0 and the
     * sender's device id is stored in args. The transfer starts only if the insert returned a Uri;
     * otherwise 0 is returned and nothing is started.
     */
    public static int startPushDownload(Context context, final String file,
            final String serverPath, String fromDeviceId, CloudFileInfo info) {
        final String fileName = createUniqueFileName(file);
        final String title = fileName.substring(fileName.lastIndexOf('/') + 1);

        int ret = 0;
        ContentValues values = new ContentValues();
        values.put("server_path", serverPath);
        values.put("_data", fileName);
        values.put("title", title);
        values.put("hint", title);
        values.put("notificationpackage", context.getPackageName());
        values.put("notificationclass", DownloadActivity.class.getCanonicalName());
        values.put("mimetype", getMimeType(title));
        values.put("status", 192);
        values.put("total_bytes", 0);
        values.put("supportrange", true);
        values.put("visibility", 1);
        values.put("type", "push");
        values.put("args", fromDeviceId);
        Uri uri = context.getContentResolver().insert(DownloadStatus.DOWNLOAD_CONTENT_URI,
                values);
        if (uri != null) {
            info.uri = uri;
            // The label is registered against the server path before the download begins, and info
            // now carries the row Uri that the engine receives.
            MxFileTransfer.getInstance().setTaskLabel(info.label, serverPath);
            ret = MxFileTransfer.getInstance().downloadFile(fileName, serverPath, info);
        }
        String msg = "startPushDownloadFile ret=" + ret;
        return ret;
    }

    /**
     * Rows already at success or error are left alone and return 0. Otherwise the engine is asked
     * to pause by type and the row is then updated. A non-zero engine result still lets the update
     * run, while an exception yields -100.
     */
    public static int pauseTask(Context context, Uri uri, boolean isInterrupt) {
        int ret = 0;
        Cursor cursor = context.getContentResolver().query(uri, DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");

        if (cursor != null && cursor.moveToFirst()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
                String type = cursor.getString(cursor.getColumnIndex("type"));

                if (DownloadStatus.isStatusSuccess(status) || DownloadStatus.isStatusError(status)) {
                    return ret;
                }
                else {
                    ContentValues values = new ContentValues();
                    // control=1 marks a manual pause: resumeTask skips such rows unless isStartAll
                    // is true.
                    if (isInterrupt) {
                        values.put("control", 1);
                    }
                    values.put("last_second_total_bytes", 0);
                    // Upload-running rows move to 1991 and all other rows to 193. For normal or
                    // null types the next branch puts 193 again, so those rows always end at 193.
                    if (DownloadStatus.isStatusUploadRunning(status)) {
                        values.put("status", 1991);
                    }
                    else {
                        values.put("status", 193);
                    }

                    // The type picks the engine channel. disk, normal_disk and disk_data go to
                    // "disk"; push and normal_push go to "dsnd"; normal or null types change only
                    // the row.
                    if (type == null || type.equals("normal")) {
                        values.put("status", 193);
                    }
                    else if (type.equals("disk") || "normal_disk".equals(type)) {
                        ret = FileSyncManager.getInstance().pauseTask("disk", serverPath);
                    }
                    else if (type.equals("push") || "normal_push".equals(type)) {
                        ret = FileSyncManager.getInstance().pauseTask("dsnd", serverPath);
                    }
                    else if (type.equals("disk_data")) {
                        ret = FileSyncManager.getInstance().pauseTask("disk", serverPath);
                    }
                    else if (type.equals("push")) {
                        ret = FileSyncManager.getInstance().pauseTask("dsnd", serverPath);
                    }
                    // The row update runs after the engine call, whatever ret it returned.
                    context.getContentResolver().update(uri, values, null, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ret = -100;
            } finally {
                // The finally block also closes the cursor on the early return above, not only on
                // exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            }
            String msg = "pause task uri=" + uri + ",ret=" + ret;
        } else {
            String msg = "pause task error :uri=" + uri;
        }
        return ret;
    }

    /**
     * Stops an unfinished task through the matching channel. It then either deletes the row
     * (isDelete) or keeps it with status 200, operation 0, visibility 0 and empty args. This
     * keep-or-delete step also runs for rows already at success or error.
     */
    public static int cancelTask(Context context, Uri uri, boolean isDelete) {
        int ret = 0;
        Cursor cursor = context.getContentResolver().query(uri, DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");

        if (cursor != null && cursor.moveToFirst()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                ContentValues values = new ContentValues();

                if (!DownloadStatus.isStatusSuccess(status) && !DownloadStatus.isStatusError(status)) {

                    // Normal rows are set to 194 and updated here. When isDelete is false, the
                    // later update replaces that with 200, because the same values object is
                    // reused.
                    if (type == null || type.equals("normal")) {
                        values.put("status", 194);
                        context.getContentResolver().update(uri, values, null, null);
                        ret = 0;
                    }
                    else if (type.equals("disk") || "normal_disk".equals(type)) {
                        ret = FileSyncManager.getInstance().cancelTask("disk", serverPath);
                    }
                    else if (type.equals("push") || "normal_push".equals(type)) {
                        ret = FileSyncManager.getInstance().cancelTask("dsnd", serverPath);
                    }
                }

                if (isDelete) {
                    context.getContentResolver().delete(uri, null, null);
                }
                else {
                    values.put("status", 200);
                    values.put("operation", 0);
                    values.put("visibility", 0);
                    values.put("args", "");
                    context.getContentResolver().update(uri, values, null, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ret = -100;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            String msg = "cancel task uri=" + uri + ",ret = " + ret;
        } else {
            String msg = "cancle task error :uri=" + uri;
        }
        return ret;
    }

    /**
     * Returns 0 without changes for rows paused manually (control 1, unless isStartAll), rows
     * already at success or error, and rows already running. For disk and push types the previous
     * status decides the direction. An upload that was paused or waiting restarts as an upload at
     * 1990; anything else restarts as a download at 192.
     */
    public static int resumeTask(Context context, Uri uri, boolean isStartAll) {
        int ret = 0;
        Cursor cursor = context.getContentResolver().query(uri, DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");

        if (cursor != null && cursor.moveToFirst()) {
            try {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String localFile = cursor.getString(cursor.getColumnIndex("_data"));
                int control = cursor.getInt(cursor.getColumnIndex("control"));
                String args = cursor.getString(cursor.getColumnIndex("args"));

                // manual paused task can not be started auto
                if (!isStartAll && control == 1) {
                    return ret;
                }

                if (DownloadStatus.isStatusSuccess(status) || DownloadStatus.isStatusError(status)) {
                    return ret;
                }
                else if (DownloadStatus.isStatusUploadRunning(status) || DownloadStatus.isStatusRunning(status)) {
                    return ret;
                }

                ContentValues values = new ContentValues();
                // Clearing control lets a later resumeAllTasks(context, false) pick this row up
                // again.
                values.put("control", 0);

                if (type == null || type.equals("normal")) {
                    values.put("status", 192);
                }
                else if (type.equals("disk") || "normal_disk".equals(type)) {
                    if (DownloadStatus.isStatusUploadPaused(status) || DownloadStatus.isStatusUploadWaiting(status)) {
                        values.put("status", 1990);
                        ret = CloudDiskTransfer.getInstance().uploadFileNonblock(title, localFile, serverPath,
                                uri);
                    }
                    else {
                        values.put("status", 192);
                        ret = CloudDiskTransfer.getInstance().downloadFileNonblock(serverPath, title,
                                localFile, uri);
                    }
                }
                else if (type.equals("push") || "normal_push".equals(type)) {
                    if (DownloadStatus.isStatusUploadPaused(status) || DownloadStatus.isStatusUploadWaiting(status)) {
                        values.put("status", 1990);
                        ret = MxFileTransfer.getInstance().uploadFile(title, localFile, serverPath, uri);
                    }
                    else {
                        values.put("status", 192);
                        // The push download info is rebuilt from the row: its Uri and the label
                        // stored in the args column.
                        CloudFileInfo info = new CloudFileInfo();
                        info.uri = uri;
                        info.label = args;
                        ret = MxFileTransfer.getInstance().downloadFile(localFile, serverPath, info);
                    }
                }
                else {
                    // Unknown types start nothing, but the update below still clears control.
                    ret = 0;
                }
                // The row is written after the engine call, so the status chosen above is stored
                // regardless of ret.
                context.getContentResolver().update(uri, values, null, null);

            } catch (Exception e) {
                e.printStackTrace();
                ret = -100;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            String msg = "resume task uri=" + uri + ",ret=" + ret;
        } else {
            String msg = "resume task error : uri=" + uri;
        }
        return ret;
    }

    /**
     * Turns an existing row into a cloud-disk upload. It validates the _data file, generates a
     * fresh server path from the title, resets the progress counters and control, and writes
     * status 1990 before starting the upload. A non-zero validateFile code is returned with the
     * row untouched.
     */
    public static int uploadFileToCloudDisk(Context context, Uri uri) {
        int ret = 0;
        Cursor cursor = context.getContentResolver().query(uri, DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");
        if (cursor.moveToFirst()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                ret = FileTypes.validateFile(path);
                if (ret == 0) {
                    int titleIndex = cursor.getColumnIndex("title");
                    int typeIndex = cursor.getColumnIndex("type");
                    String title = cursor.getString(titleIndex);
                    String serverPath = CloudDiskTransfer.genServerPath(title);
                    String type = cursor.getString(typeIndex);

                    ContentValues values = new ContentValues();
                    values.put("control", 0);
                    values.put("server_path", serverPath);
                    values.put("status", 1990);
                    values.put("visibility", 1);

                    // Normal-type rows become normal_disk, which pause, cancel and resume route
                    // through the "disk" channel just like plain disk rows.
                    if (DownloadStatus.isNormalType(type)) {
                        values.put("type", "normal_disk");
                    }
                    else {
                        values.put("type", "disk");
                    }
                    values.put("last_second_total_bytes", 0);
                    values.put("current_bytes", 0);

                    // The row is updated before the engine starts, so the new server_path is
                    // already stored when the upload begins.
                    context.getContentResolver().update(uri, values, null, null);

                    ret = CloudDiskTransfer.getInstance().uploadFileNonblock(title, path, serverPath, uri);
                }
                String msg = "uploadFileToCloudDisk ret=" + ret;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -100;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            String msg = "upload file uri=" + uri;
        } else {
            String msg = "upload file error : such uri=" + uri;
        }
        return ret;
    }

    /**
     * Same flow as uploadFileToCloudDisk, but for a push. The server path comes from
     * MxFileTransfer.newServerPath, and the row gets visibility 0, operation 0 and null args
     * before uploadFile starts.
     */
    public static int pushFile(Context context, Uri uri) {
        int ret = 0;
        Cursor cursor = context.getContentResolver().query(uri, DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");
        if (cursor.moveToFirst()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                ret = FileTypes.validateFile(path);
                if (ret == 0) {
                    int titleIndex = cursor.getColumnIndex("title");
                    int typeIndex = cursor.getColumnIndex("type");
                    String title = cursor.getString(titleIndex);
                    String type = cursor.getString(typeIndex);

                    String serverPath = MxFileTransfer.getInstance().newServerPath();

                    ContentValues values = new ContentValues();
                    values.put("server_path", serverPath);
                    values.put("control", 0);
                    values.put("status", 1990);
                    values.put("visibility", 0);

                    if (DownloadStatus.isNormalType(type)) {
                        values.put("type", "normal_push");
                    }
                    else {
                        values.put("type", "push");
                    }
                    values.put("type", "normal_push");
                    values.put("operation", 0);
                    values.put("args", (String)null);
                    context.getContentResolver().update(uri, values, null, null);
                    ret = MxFileTransfer.getInstance().uploadFile(title, path, serverPath, uri);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ret = -100;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            String msg = "push file uri=" + uri;
        } else {
            String msg = "push file error : such uri=" + uri;
        }
        return ret;
    }

    /**
     * Pauses normal downloads through DownloadUtils, then calls pauseTask for every row by _id;
     * pauseTask itself skips finished rows. An exception while iterating ends the loop and is only
     * printed.
     */
    public static void pauseAllTasks(Context context, boolean isInterrupt) {
        DownloadUtils.pauseNormalDownloads(context);

        Cursor cursor = context.getContentResolver().query(DownloadStatus.DOWNLOAD_CONTENT_URI,
                DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex("_id");
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    // Each call re-queries its own row, so the loop never reads status from the
                    // outer cursor.
                    pauseTask(context, ContentUris.withAppendedId(DownloadStatus.DOWNLOAD_CONTENT_URI,
                            id), isInterrupt);
                }
                String msg = "pause all finished num=" + cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Mirrors pauseAllTasks. With isStartAll false, rows paused with control 1 stay paused.
     */
    public static void resumeAllTasks(Context context, boolean isStartAll) {
        DownloadUtils.resumeNormalDownloads(context);
        Cursor cursor = context.getContentResolver().query(DownloadStatus.DOWNLOAD_CONTENT_URI,
                DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex("_id");
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    resumeTask(context, ContentUris.withAppendedId(DownloadStatus.DOWNLOAD_CONTENT_URI,
                            id), isStartAll);
                }
                String msg = "resume all finished num=" + cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Normal or empty-type rows only get operation 0. Upload rows are paused with the interrupt
     * flag and then forced to status 200. Any other row that is neither completed nor in error is
     * cancelled, its row deleted and its local file removed. count covers every row that is
     * neither upload nor normal, finished ones included.
     */
    public static void removeAllRunningTasks(Context context) {
        Cursor cursor = context.getContentResolver().query(DownloadStatus.DOWNLOAD_CONTENT_URI,
                DownloadProjection.DOWNLOADS_PROJECTION, null, null, "_id");
        if (cursor != null) {
            int count = 0;
            try {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int dataIndex = cursor.getColumnIndex("_data");
                int statusIndex = cursor.getColumnIndexOrThrow("status");
                int typeIndex = cursor.getColumnIndexOrThrow("type");
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    int status = cursor.getInt(statusIndex);
                    String type = cursor.getString(typeIndex);

                    if (TextUtils.isEmpty(type) || "normal".equals(type)) {
                        ContentValues values = new ContentValues();
                        values.put("operation", 0);
                        context.getContentResolver().update(
                                ContentUris.withAppendedId(DownloadStatus.DOWNLOAD_CONTENT_URI, id),
                                values, null, null);
                        continue;
                    }

                    // pauseTask's own status write is replaced right after by 200, while the
                    // control 1 it set from the interrupt flag stays.
                    if (DownloadStatus.isStatusUpload(status)) {
                        pauseTask(context, ContentUris.withAppendedId(
                                DownloadStatus.DOWNLOAD_CONTENT_URI, id), true);
                        ContentValues values = new ContentValues();
                        values.put("status", 200);
                        values.put("operation", 0);
                        context.getContentResolver().update(
                                ContentUris.withAppendedId(DownloadStatus.DOWNLOAD_CONTENT_URI, id),
                                values, null, null);
                    }
                    else {
                        count++;
                        if (!DownloadStatus.isStatusCompleted(status) && !DownloadStatus.isStatusError(status)) {
                            cancelTask(context, ContentUris.withAppendedId(
                                    DownloadStatus.DOWNLOAD_CONTENT_URI, id), true);
                            // The local file is removed only after cancelTask has stopped the
                            // transfer and deleted the row.
                            String file = cursor.getString(dataIndex);
                            File f = new File(file);

                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                }
                String msg = "remove all running task finished num=" + count;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Acts only when the wifi-only preference is set and the app's package is running. On Wi-Fi it
     * resumes without overriding manual pauses. On any other network it pauses without setting
     * control, so these rows are not marked manual and resume on a later Wi-Fi call.
     */
    public static void resumeTasksIfSynced(Context context) {
        if (BrowserPreferences.getInstance().wifiOnlyTransfer
                && BrowserUtils.isPackageRunning(context, context.getPackageName())) {
            if (BrowserUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                resumeAllTasks(context, false);
            }
            else {
                pauseAllTasks(context, false);
                DownloadUtils.notifyPausedForNetwork(context);
            }
        }
    }

    /**
     * Accepts any object but queries only when it is a Uri, returning null otherwise; the caller
     * must close the returned cursor.
     */
    public static Cursor queryTask(Context context, Object uri) {
        if (uri instanceof Uri) {
            Uri id = (Uri) uri;
            return context.getContentResolver().query(id, DownloadProjection.DOWNLOADS_PROJECTION, null, null,
                    null);
        }
        return null;
    }

    /**
     * Looks up the MIME type from the text after the last dot, lowercased; with no dot, the whole
     * name is used. Example: if the map returns text/plain or application/octet-stream for
     * clip.flv, the name ends in flv, so video/x-flv is returned instead. A null map result is
     * returned as null.
     */
    private static String getMimeType(String filename) {
        String mimeType = null;
        if (TextUtils.isEmpty(filename))
            return null;

        int index = filename.lastIndexOf('.');
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                filename.substring(index + 1).toLowerCase());
        if (mimeType != null
                && (mimeType.equalsIgnoreCase("text/plain") || mimeType
                        .equalsIgnoreCase("application/octet-stream"))) {
            if (filename.contains(".") && filename.endsWith("flv")) {
                mimeType = "video/x-flv";
            }
        }
        return mimeType;
    }

    /**
     * Shows a dialog built from the sync prompt layout with the given title and message ids. The
     * OK button is relabelled with the account login string and gets an AccountLoginClickListener
     * holding the activity and dialog; the cancel view gets a DismissClickListener. The width
     * comes from cloud_dialog_width, and the height wraps the content.
     */
    public static void showSyncPromptDialog(Activity activity, int titleId, int messageId) {
        final Dialog dialog = new Dialog(activity, R.style.MxDialog);

        View root = View.inflate(activity, R.layout.cloud_tab_sync_prompt_dialog, null);
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(titleId);

        TextView message = (TextView) root.findViewById(R.id.message);
        message.setText(messageId);

        Button okButton = (Button) root.findViewById(R.id.ok_btn);
        okButton.setText(R.string.account_login);
        okButton.setOnClickListener(new AccountLoginClickListener(activity, dialog));

        View cancelButton = root.findViewById(R.id.cancle_btn);
        cancelButton.setOnClickListener(new DismissClickListener(dialog));

        int w = activity.getResources().getDimensionPixelSize(R.dimen.cloud_dialog_width);
        dialog.setContentView(root, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * Returns the path unchanged when nothing exists there; otherwise it inserts -N before the
     * extension and probes candidates. Each round tries nine candidates, and after each taken name
     * val grows by a random step of 1..multiplier, with multiplier growing tenfold per round.
     * Example: /sdcard/a.txt exists, so it tries a-1.txt, a-2.txt and so on in steps of 1
     * (nextInt(1) is 0), then in steps of 1 to 10.
     */
    private static String createUniqueFileName(String file) {
        File path = new File(file);
        if (path.exists()) {
            // Add incremental numbers at the end until there a unique name
            int cursor = file.lastIndexOf('.');
            String ext, name;
            // cursor > 0 treats a dot at index 0 as no extension, so .nomedia becomes .nomedia-1.
            if (cursor > 0) {
                ext = file.substring(cursor);
                name = file.substring(0, cursor);
            }
            else {
                ext = "";
                name = file;
            }
            name += "-";

            // Seeded from uptime, so the skip pattern differs between calls.
            final Random rnd = new Random(SystemClock.uptimeMillis());

            int multiplier = 1;
            int val = 1;
            search:
            while (multiplier < 1000000000) {
                for (int i = 0; i < 9; i++) {
                    // check the next number
                    file = name + val + ext;
                    File fileNext = new File(file);
                    if (!fileNext.exists()) {
                        break search;
                    }
                    // increase at a random speed
                    val += rnd.nextInt(multiplier) + 1;
                }
                multiplier *= 10;
            }
        }
        // Whichever name was chosen is passed to FileUtil.createFile before it is returned.
        String msg = "create file " + file + " file create : " + FileUtil.createFile(file);
        return file;
    }

    /**
     * The count lives in the SharedPreferences that FileTypes.getPrefs returns for
     * AccountManager.getHashKey(). An n of zero or less resets it to 0; a positive n is added.
     * commit writes synchronously.
     */
    public static void addNewCloudFileCount(Context context, int n) {
        String key = AccountManager.getHashKey();
        SharedPreferences prefs = FileTypes.getPrefs(context, key);

        if (n <= 0) {
            prefs.edit().putInt("new_cloud_file_num", 0).commit();
        } else {
            int num  = prefs.getInt("new_cloud_file_num", 0);
            num += n;
            prefs.edit().putInt("new_cloud_file_num", num).commit();
        }
    }

    /**
     * Reads the same key as addNewCloudFileCount and returns 0 if it was never set.
     */
    public static int getNewCloudFileCount(Context context) {
        String key = AccountManager.getHashKey();
        SharedPreferences prefs = FileTypes.getPrefs(context, key);

        return prefs.getInt("new_cloud_file_num", 0);
    }

    public static void addNewLocalFileCount(int n) {
        if (n <= 0) {
            BrowserPreferences.getInstance().putInt("new_local_file_num", 0);
        }

        int num  = BrowserPreferences.getInstance().getInt("new_local_file_num", 0);
        num += n;
        BrowserPreferences.getInstance().putInt("new_local_file_num", num);
    }
}
