/*
 * Receives file-sync callbacks for cloud uploads and mirrors them into the transfer row whose
 * content Uri arrives as the user data. on_progress writes byte counts and a running status to
 * that row through the content resolver. It writes the speed field at most once per second, on a
 * clock shared by all tasks that use this instance. on_return writes a final status, plays a sound
 * and posts a toast through notifyUploadResult, and on success broadcasts an upload-success intent
 * to DownloadReceiver. Toasts go through a Handler on the main looper so they run on the main
 * thread. The auth, empty, change and patch notifications only build a message string and return
 * 0.
 */
package com.mx.garralia.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.download.DownloadReceiver;
import com.mx.garralia.download.DownloadUtils;
import com.mx.garralia.net.BrowserUtils;
import com.mx.braretro.BroadcastManager;
import com.mx.garralia.tablet.R;

public class CloudUploadCallback implements FileSyncCallback
{
    /**
     * Used for the content resolver, string resources, sounds and notification refreshes.
     */
    Context context;
    
    private Handler handler;
    
    /**
     * Time of the last last_second_total_bytes write. It starts at construction, so a progress
     * call less than a second after that writes no speed value.
     */
    private long lastUpdateTime;
    
    public CloudUploadCallback(Context context)
    {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        this.lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * user_data must be the task's content Uri: it is passed to CloudTransferHelper.queryTask and
     * then cast for the update, and any exception lands in the catch. Nothing is written when no
     * row is found, and the result is always 0.
     */
    @Override
    public int on_progress(String user_id, String app_name, String path,
            long total_size, long done_size, long last_second_total_bytes, Object user_data)
    {
        Cursor c = null;
        String upload_filepath;
        String upload_filename;
        int upload_status;
        try
        {
            String params = "on_progress user_id = " + user_id + ";app_name = " + app_name + ";path = "
            + path + ";totalSize = " + total_size + ";done_size = " + done_size + ";userData =" + user_data;
            String status = "progress done/total=" + done_size + "/" + total_size + ";" + path;
            c = CloudTransferHelper.queryTask(context, user_data);
            if (null != c && c.moveToFirst())
            {
                upload_filepath = c.getString(c.getColumnIndexOrThrow("_data"));
                upload_filename = c.getString(c.getColumnIndexOrThrow("title"));
                upload_status = c.getInt(c.getColumnIndexOrThrow("visibility"));
                ContentValues mValues = new ContentValues();
                // A done_size of 0 leaves current_bytes as stored, so an initial zero report does
                // not overwrite earlier progress.
                if (done_size > 0)
                    mValues.put("current_bytes", done_size);
                // Example: 400 done of 1000 stores 1990, while 1000 of 1000 (or more) stores 2000.
                // Zero done of a zero total also gives 2000.
                if (done_size < total_size)
                    mValues.put("status", 1990);
                else
                    mValues.put("status", 2000);
                
                Uri uri = (Uri) user_data;
                long current = System.currentTimeMillis();
                // With calls 0.5 s and 1.2 s after lastUpdateTime, only the second writes the
                // speed and resets the clock. Interleaved tasks on one instance share this one
                // window.
                if (current - lastUpdateTime > 1000)
                {
                    mValues.put("last_second_total_bytes", last_second_total_bytes);
                    lastUpdateTime = current;
                }
                context.getContentResolver().update(uri, mValues, null, null);
                
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            c = null;
        }
        return 0;
    }
    
    /**
     * Returns 0 on every path. For error -12 the method returns from inside the try, so neither
     * the row nor the notification is refreshed. The finally block still closes the cursor.
     */
    @Override
    public int on_return(String user_id, String app_name, String path,
            int error, Object user_data, byte[] outdata, int outdatalen)
    {
        Cursor c = null;
        String upload_filepath;
        int upload_status;
        try
        {
            String params = "on_return user_id = " + user_id + ";app_name = " + app_name + ";path = " + path
            + ";error = " + error + ";userdata = " + user_data + ";outdatalen = " + outdatalen;
            String status = "return: err=" + error + " " + path;
            c = CloudTransferHelper.queryTask(context, user_data);
            if (null != c && c.moveToFirst())
            {
                upload_filepath = c.getString(c
                        .getColumnIndexOrThrow("_data"));
                String filename = c.getString(c
                        .getColumnIndexOrThrow("title"));
                upload_status = c.getInt(c
                        .getColumnIndexOrThrow("visibility"));
                // Only a non-zero error code takes this branch. notifyUploadResult runs first, so
                // the sound and toast precede the row update.
                if (error != 0)
                {// 上传失败，弹出通知
                    if (notifyUploadResult(error, filename))
                        return 0;
                    ContentValues mValues = new ContentValues();
                    // The stored status is offset from the error code: error -5 stores 2995. The
                    // speed is cleared and control is set to 1.
                    mValues.put("status", error + 3000);
                    mValues.put("last_second_total_bytes", 0);
                    mValues.put("control", 1);
                    Uri uri = (Uri) user_data;
                    context.getContentResolver().update(uri, mValues, null, null);
                    DownloadUtils.updateNotification(context);
                } else
                {
                    // notifyUploadResult returns false for error 0, so on success this block
                    // always runs after the sound and toast.
                    if (!notifyUploadResult(error, filename))
                    {
                        // current_bytes is set from the row's own total_bytes, so the row shows
                        // full progress even if the last progress call reported less.
                        int total_bytes = c.getInt(c
                        .getColumnIndexOrThrow("total_bytes"));
                        ContentValues mValues = new ContentValues();
                        mValues.put("status", 2000);
                        mValues.put("current_bytes", total_bytes);
                        Uri uri = (Uri) user_data;
                        context.getContentResolver().update(uri, mValues, null, null);
                        
                        // The row Uri rides along as the intent data, so the receiver can identify
                        // which upload finished.
                        Intent intent = new Intent("com.mx.garralia.clouddisk.upload.success");
                        intent.setData(uri);
                        intent.setClass(context, DownloadReceiver.class);
                        BroadcastManager.getInstance().broadcast(intent);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            c = null;
        }
        // Reached on every path except the -12 early return, including the failure branch, which
        // has already refreshed once.
        DownloadUtils.updateNotification(context);
        return 0;
    }
    
    @Override
    public int on_auth_notify(String user_id, boolean success, Object user_data)
    {
        String message = "on_auth_notify user_id = " + user_id + ";success = " + success + ";userdata = " + user_data;
        return 0;
    }
    
    @Override
    public int on_empty_notify(String user_id, String app_name, boolean all_empty, Object user_data)
    {
        String message = "on_empty_notify user_id = " + user_id + ";appname = " + app_name + ";empty = "
        + all_empty + ";userdata = " + user_data;
        return 0;
    }
    
    @Override
    public int on_change_notify(String user_id, int notify_mode,
            String app_name, String path, boolean is_delete, boolean is_dir,
            byte[] attributes, int attributes_len, long size, Object user_data)
    {
        String message = "on_change_notify  user_id = " + user_id + ";notify_mode = " + notify_mode + ";app_name = " + app_name
        + ";path = " + path + "is_delete = " + is_delete + "is_dir = " + is_dir
        + ";size = " + attributes_len + ";userData = " + user_data;
        return 0;
    }
    
    /**
     * Returns true only for -12, which plays no sound and posts no toast. Code 0 and every other
     * code play the matching sound and post a message formatted with the file name, then return
     * false.
     */
    private boolean notifyUploadResult(int error, String filename)
    {
        boolean notice = true;
        switch (error)
        {
            case 0:// 上传成功
                BrowserUtils.playSound(context, R.raw.sound_send_success);
                String success = String.format(context.getString(R.string.notification_upload_complete_name), filename);
                postNotification(success);
                notice = false;
                break;
            case -12:
                notice = true;
                break;
            default:// 上传失败
                BrowserUtils.playSound(context, R.raw.sound_send_failed);
                String failed = String.format(context.getString(R.string.notification_upload_failed_name), filename);
                postNotification(failed);
                notice = false;
                break;
        }
        return notice;
    }
    
    /**
     * Posting to the main-looper handler lets this be called from any thread.
     */
    private void postNotification(String msg)
    {
        handler.post(new ShowToastRunnable2(this, msg));
    }
    
    @Override
    public int on_patch_change_notify(String user_id, int notify_mode,
            String app_name, FileEntry[] entrys, Object user_data)
    {
        String message = "on_patch_change_notify user_id = " + user_id + ";notify_mode = " + notify_mode
        + ";appname = " + app_name + ";entrys= " + entrys + ";userdata = "
        + user_data;
        return 0;
    }
}
