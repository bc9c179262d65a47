/*
 * File-sync callback that reacts only to auth notices: when the flag is false it calls the
 * manager's stopInternal, and it always returns 0.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;

final class FileSyncAuthCallback extends SimpleFileSyncCallback
{

    FileSyncAuthCallback(CloudManager cloudmanager)
    {
        manager = cloudmanager;
    }

    @Override
    public int on_auth_notify(String s, boolean flag, Object obj)
    {
        if(!flag)
            manager.stopInternal();
        return 0;
    }

    final CloudManager manager;
}
