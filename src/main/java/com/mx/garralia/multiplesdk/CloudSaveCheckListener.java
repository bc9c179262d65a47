package com.mx.garralia.multiplesdk;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mx.melberio.AccountManager;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.tablet.R;

/**
 * Stops anonymous users from checking the cloud-save box and prompts them to log in.
 */
final class CloudSaveCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final MxWebClientView view;
    final CheckBox checkBox;
    
    CloudSaveCheckListener(MxWebClientView view, CheckBox checkBox)
    {
        this.view = view;
        this.checkBox = checkBox;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // is the user trying to check this checkbox
        if (isChecked)
        {
            // if the current user is anonymous, then display a message opting them to log in
            if (AccountManager.getInstance().isCurrentUserAnonymous())
            {
                CloudTransferHelper.showSyncPromptDialog(view.getActivity(),
                        R.string.cloud_disk_save_login_title, R.string.cloud_disk_save_login_prompt);
                
                // Unchecking fires this listener again with isChecked false, which the outer check
                // ignores, so there is no loop.
                this.checkBox.setChecked(false);
            }
        }
    }
}
