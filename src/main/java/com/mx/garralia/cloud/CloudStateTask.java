/*
 * Scheduled UI task that carries out one cloud state change for CloudManager, chosen by the action
 * code given to the constructor. Start brings up, in order, MxService, the file sync login, file
 * transfer, disk transfer, device refresh, tab sync, pending transfers and contact sync. Stop
 * pauses transfers and shuts down tab sync, disk transfer and file sync. Each run ends by building
 * a summary of the three readiness checks.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.download.DownloadUtils;
import com.mx.braretro.TaskScheduler;
import com.mx.braretro.UiTask;

import java.io.File;

final class CloudStateTask extends UiTask
{

    public CloudStateTask(CloudManager cloudmanager, int i)
    {
        // The code goes to UiTask and is also kept in action, which picks the branch in execute2.
        super(i);
        action = 0;
        manager = cloudmanager;
        action = i;
    }

    // 0x800024 starts the cloud services, 0x800025 stops them, 0x800029 restarts the service, transfer and device parts.
    @Override
    protected final void execute2()
    {
        if(action == 0x800024)
        {
            AccountManager.getInstance();
            // For anonymous users nothing is started; only the closing status summary is built.
            if(!AccountManager.isCurrentUserAnonymous())
                try
                {
                    Intent intent = new Intent(manager.context, MxService.class);
                    manager.context.startService(intent);
                    // setUserInfo must run before login, because login reads the user id, session
                    // key and parameters it stores.
                    FileSyncManager filesyncmanager = FileSyncManager.getInstance();
                    AccountManager.getInstance();
                    filesyncmanager.setUserInfo(AccountManager.getCurrentUser());
                    FileSyncManager.getInstance().start("https://filesync.example");
                    FileSyncManager.getInstance().setLogFile(FileSync.LOGLEVEL.DEBUG, new File(manager.context.getFilesDir(), "filesync_log.txt").getPath());
                    // started is set before login and cleared if login returns non-zero, so
                    // isFileSyncRunning reports false after a failed login.
                    manager.started = true;
                    filesyncmanager = FileSyncManager.getInstance();
                    AppConfig.getInstance();
                    if(filesyncmanager.login(AppConfig.getCloudPath(), new FileSyncAuthCallback(manager), manager) != 0)
                        manager.started = false;
                    // The init results of transfer, disk and tab sync are only formatted into
                    // strings and not checked, so the later steps still run.
                    int i = MxFileTransfer.getInstance().init(manager.context);
                    (new StringBuilder("fileTransfer init status=")).append(i).toString();
                    boolean j = CloudDiskTransfer.getInstance().initTransfer(manager.context);
                    (new StringBuilder("disk init status=")).append(j).toString();
                    MxFileTransfer.getInstance().start();
                    InitDeviceTask initdevicetask = new InitDeviceTask(manager);
                    TaskScheduler.getInstance().schedule(initdevicetask);
                    int k = TabSyncer.getInstance().init(manager.context);
                    (new StringBuilder("tabSyncer init status=")).append(k).toString();
                    CloudTransferHelper.resumeTasksIfSynced(manager.context);
                    Context context2 = manager.context;
                    AccountManager.getInstance();
                    MxCloudSendActivity.syncContacts(context2, AccountManager.getCurrentUserId());
                }
                catch(Exception exception)
                {
                    // Any exception ends the start sequence at that step, and started may already
                    // be true.
                    exception.printStackTrace();
                }
        } else
        if(action == 0x800025)
        {
            // Pausing cloud transfer tasks is bracketed by suspending and then restoring
            // downloads.
            DownloadUtils.suspendDownloads(manager.context);
            CloudTransferHelper.pauseAllTasks(manager.context, false);
            DownloadUtils.restoreDownloads(manager.context);
            TabSyncer.getInstance().stop();
            CloudDiskTransfer.getInstance().stop();
            // Logout runs before stop, while the file sync engine is still running.
            FileSyncManager.getInstance().logout();
            FileSyncManager.getInstance().stop();
        } else
        if(action == 0x800029)
        {
            // Restart skips the account check and the file sync login; it only restarts the
            // service and transfers and refreshes devices.
            Intent intent1 = new Intent(manager.context, MxService.class);
            manager.context.startService(intent1);
            MxFileTransfer.getInstance().start();
            InitDeviceTask initdevicetask1 = new InitDeviceTask(manager);
            TaskScheduler.getInstance().schedule(initdevicetask1);
        }
        String s = (new StringBuilder("Push State=")).append(CloudManager.getInstance().isDiskReady()).append(" , FileSync State=").append(CloudManager.getInstance().isFileSyncRunning()).append(" , Device State=").append(CloudManager.getInstance().isDeviceReady()).toString();
        (new StringBuilder("start state=")).append(s).toString();
    }

    int action;
    final CloudManager manager;
}
