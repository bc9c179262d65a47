package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;

class MxCloudSendActivity$DiskDataPutCallback extends SimpleFileSyncCallback
{
    final MxCloudSendActivity activity;

    MxCloudSendActivity$DiskDataPutCallback(MxCloudSendActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public int on_return(String user_id, String app_name, String path,
            int error, Object user_data, byte[] outdata, int outdatalen)
    {
        int text_id = error == 0 ? R.string.cloud_disk_upload_successfully : R.string.cloud_disk_upload_failed;
        if (error == 0)
        {
            BrowserUtils.playSound(activity.getApplicationContext(), R.raw.sound_send_success);
            CloudTransferHelper.addNewCloudFileCount(activity, 1);
        } else
        {
            BrowserUtils.playSound(activity.getApplicationContext(), R.raw.sound_send_failed);
        }
        
        activity.runOnUiThread(new ShowToastRunnable(this, text_id));
        
        return super.on_return(user_id, app_name, path, error, user_data, outdata, outdatalen);
    }

}
