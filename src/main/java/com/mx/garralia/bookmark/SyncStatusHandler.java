/*
 * Turns sync step messages into UI updates and a stored status. Only what 8388631 is handled, and
 * arg1 carries the same step codes that FavoritesSync defines. Progress steps 101, 103, 106 and
 * 107 change the dialog text and 104 dismisses it, all only when the run is not silent. The final
 * steps 102, 105 and 108 save a timestamped status line in preferences and broadcast
 * com.mx.garralia.syncstatus whether the run is silent or not. When not silent, the owner's
 * progressDialog must be non-null, which startSync ensures.
 */
package com.mx.garralia.bookmark;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.braretro.BroadcastManager;

import java.util.Calendar;

final class SyncStatusHandler extends Handler
{
    final FavoritesSync owner;
    
    SyncStatusHandler(FavoritesSync sync)
    {
        // The no-argument Handler constructor binds to the calling thread's Looper.
        super();
        this.owner = sync;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 8388631: 
            // Any other arg1 value falls through with no effect.
            switch(msg.arg1)
            {
            case 101: // compress and upload
                if(!owner.silent)
                    owner.progressDialog.setMessage(owner.context.getString(R.string.sync_compress_upload_xml));
                break;
            // Nothing-to-sync is recorded with the success text; only the toast differs.
            case 102: // nothing to sync
                // The status is tab-separated: the current time as yyyy-MM-dd kk:mm, then the
                // localised result text.
                owner.calendar = Calendar.getInstance();
                owner.statusBuffer = new StringBuffer();
                owner.statusBuffer.append(DateFormat.format("yyyy-MM-dd kk:mm", owner.calendar.getTimeInMillis())).append('\t').append(owner.context.getString(R.string.sync_success));
                // The preferences file name is "version" plus userId, e.g. "versionuid" with the
                // default userId; mode 0 is private, and commit writes synchronously before the
                // broadcast goes out.
                owner.prefs = owner.context.getSharedPreferences((new StringBuilder("version")).append(owner.userId).toString(), 0);
                owner.prefs.edit().putString("status", owner.statusBuffer.toString()).commit();
                owner.statusIntent = new Intent("com.mx.garralia.syncstatus");
                BroadcastManager.getInstance().broadcast(owner.statusIntent);
                if(!owner.silent)
                {
                    // Of the final steps 102, 105 and 108, only 102 dismisses the dialog itself;
                    // toast duration 0 means a short toast.
                    owner.progressDialog.dismiss();
                    Toast.makeText(owner.context, owner.context.getString(R.string.sync_no_sync), 0).show();
                }
                break;
            case 103: // parse xml
                if(!owner.silent)
                    owner.progressDialog.setMessage(owner.context.getString(R.string.sync_parse_xml));
                break;
            case 104: // dismiss dialog
                if(!owner.silent)
                    owner.progressDialog.dismiss();
                break;
            // Unlike 102, success does not dismiss the progress dialog.
            case 105: // success
                owner.calendar = Calendar.getInstance();
                owner.statusBuffer = new StringBuffer();
                owner.statusBuffer.append(DateFormat.format("yyyy-MM-dd kk:mm", owner.calendar.getTimeInMillis())).append('\t').append(owner.context.getString(R.string.sync_success));
                owner.prefs = owner.context.getSharedPreferences((new StringBuilder("version")).append(owner.userId).toString(), 0);
                owner.prefs.edit().putString("status", owner.statusBuffer.toString()).commit();
                owner.statusIntent = new Intent("com.mx.garralia.syncstatus");
                BroadcastManager.getInstance().broadcast(owner.statusIntent);
                if(!owner.silent)
                    Toast.makeText(owner.context, owner.context.getString(R.string.sync_success), 0).show();
                break;
            case 106: // make xml
                if(!owner.silent)
                    owner.progressDialog.setMessage(owner.context.getString(R.string.sync_make_xml));
                break;
            case 107: // download and uncompress
                if(!owner.silent)
                    owner.progressDialog.setMessage(owner.context.getString(R.string.sync_download_uncompress_xml));
                break;
            // Failure stores sync_failure in the status but shows the separate sync_failure_toast
            // text.
            case 108: // failure
                owner.calendar = Calendar.getInstance();
                owner.statusBuffer = new StringBuffer();
                owner.statusBuffer.append(DateFormat.format("yyyy-MM-dd kk:mm", owner.calendar.getTimeInMillis())).append('\t').append(owner.context.getString(R.string.sync_failure));
                owner.prefs = owner.context.getSharedPreferences((new StringBuilder("version")).append(owner.userId).toString(), 0);
                owner.prefs.edit().putString("status", owner.statusBuffer.toString()).commit();
                owner.statusIntent = new Intent("com.mx.garralia.syncstatus");
                BroadcastManager.getInstance().broadcast(owner.statusIntent);
                if(!owner.silent)
                    Toast.makeText(owner.context, owner.context.getString(R.string.sync_failure_toast), 0).show();
                break;
            }
            break;
        }
    }
}
