/*
 * Maps a task id to a new MxAsyncTaskRequest for the TaskBuilder interface. Four ids are handled:
 * a logging sample task, the statistics task, an exit-time cache cleanup built as an anonymous
 * task, and an RSS update whose channel list is loaded synchronously before the task is created.
 */
package com.mx.garralia.tasks;

import android.content.Context;
import android.os.Handler;
import android.webkit.CacheManager;

import com.mx.garralia.rss.RssDataStructure;
import com.mx.garralia.rss.RssUpdateTask;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.TaskBuilder;
import com.mx.calnovan.FileUtil;
import android.util.Log;

import java.util.ArrayList;

public final class MxTaskBuilder implements TaskBuilder {

    private static final String LOG_TAG = "MxTaskBuilder";

    @Override
    public MxAsyncTaskRequest createTask(Context context, Handler h, int taskid) {
        MxAsyncTaskRequest task = null;
        switch (taskid) {
        case MxTaskDefine.SAMPLE_TASK:
            // Logs once a second for 100 iterations, about 100 seconds in total; an interrupt is
            // rethrown as IllegalStateException, which ends the run.
            task = new MxAsyncTaskRequest(h, taskid) {

                @Override
                protected void doTaskInBackground() {
                    int count = 100;
                    while (count > 0) {
                        try {
                            Log.v(LOG_TAG, "sample task is running; count:" + count);
                            count--;
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            throw new IllegalStateException(e);
                        }
                    }
                }
            };
            break;
        case MxTaskDefine.STAT_OPEN_ONLINE:
            task = new MxStatisticTask(context, h, taskid);
            break;

        case MxTaskDefine.CLEAN_DATA_ON_EXIT:

               // Copied into a final local so the anonymous class can capture it.
               final Context mycontext = context;
               task = new MxAsyncTaskRequest(h,taskid){
            
                   @Override
                protected void doTaskInBackground() {
                    Log.i("task","clean task is running");
                    // Performs the same deletions as DataCleanTask does for CLEAN_WEBKIT_CACHE.
                    FileUtil.deleteRecursive(CacheManager.getCacheFileBaseDir());    
                    mycontext.deleteDatabase("webviewCache.db");
                }};
            break;

        case MxTaskDefine.CHECK_RSS_UPDATE:
            ArrayList<RssDataStructure.RssChannelData> channelDataArray = new ArrayList<RssDataStructure.RssChannelData>();
            // Channel data is loaded on the calling thread, inside createTask.
            RssUpdateTask.loadRssChannelData(context, channelDataArray);
            // The task is created with RSS_UPDATE, not the CHECK_RSS_UPDATE id that selected this
            // branch.
            task = new RssUpdateTask(context,h,MxTaskDefine.RSS_UPDATE,channelDataArray);
            break;
        // Any other id, such as JSON_RESOURCE_REQUEST, is logged as unknown and yields null, so
        // callers must check the result.
        default:
            Log.e(LOG_TAG, "Unknown task Id");
            task = null;
        }
        return task;
    }

}
