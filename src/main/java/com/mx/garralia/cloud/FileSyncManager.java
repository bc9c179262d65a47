/*
 * Eagerly created singleton that wraps one LocalFileSync engine and supplies the current user to
 * it. setUserInfo stores the user id, session key and a JSON parameter object. Login, logout and
 * the per-app file, data, listing and task calls then pass that stored user id, so setUserInfo has
 * to run before them. Apart from the setter and getInstance, every method returns the engine's int
 * status unchanged.
 */
package com.mx.garralia.cloud;

import com.mx.melberio.AppConfig;
import com.mx.melberio.UserInfo;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.filesync.LocalFileSync;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileSyncManager
{

    private FileSyncManager()
    {
        // All user state stays null until setUserInfo runs.
        userId = null;
        sessionKey = null;
        fileSync = null;
        userParams = null;
        fileSync = new LocalFileSync();
    }

    public static FileSyncManager getInstance()
    {
        return instance;
    }

    public final void setUserInfo(UserInfo userinfo)
    {
        // The session key comes from the user's maxauth value, while the hash key only goes into
        // the parameters.
        userId = userinfo.userId;
        sessionKey = userinfo.maxauth;
        userParams = new JSONObject();
        try
        {
            userParams.put("device", userinfo.deviceId);
            userParams.put("app", AppConfig.appName);
            userParams.put("user_id", userinfo.userId);
            userParams.put("key", userinfo.hashKey);
            userParams.toString();
        }
        catch(JSONException jsonexception)
        {
            // A failed put leaves the parameters partly filled, and the failure is only printed.
            jsonexception.printStackTrace();
        }
    }

    public final int start(String s)
    {
        return fileSync.start(s);
    }

    public final int setLogFile(FileSync.LOGLEVEL loglevel, String s)
    {
        return fileSync.set_log_file(loglevel, s);
    }

    public final int login(String s, FileSyncCallback filesynccallback, Object obj)
    {
        FileSync filesync = fileSync;
        String s1 = userId;
        // userParams is null until setUserInfo runs, so calling login before it throws
        // NullPointerException.
        String s2 = userParams.toString();
        String s3 = sessionKey;
        // The session key is passed in two argument positions, followed by a fixed 4 and the
        // caller's path.
        return filesync.login(s1, s2, s3, sessionKey, 4, s, filesynccallback, obj);
    }

    public final int logout()
    {
        // Logs out whichever user id setUserInfo stored last.
        return fileSync.logout(userId);
    }

    public final int initApp(String s, String s1, int i, FileSyncCallback filesynccallback, Object obj, FileSyncCallback filesynccallback1, Object obj1, FileSyncCallback filesynccallback2, Object obj2, boolean flag, boolean flag1)
    {
        return fileSync.appinit(userId, s, s1, i, filesynccallback, obj, filesynccallback1, obj1, filesynccallback2, obj2, flag, flag1);
    }

    public final int putFileAsync(String s, String s1, FileSync.PUT_MODE put_mode, String s2, FileSyncCallback filesynccallback, Object obj, FileSyncCallback filesynccallback1, Object obj1)
    {
        // Async file puts and gets always pass true as the last engine flag, while deleteFileAsync
        // and the data calls take it from the caller.
        return fileSync.put_file_nonblock(userId, s, s1, put_mode, s2, filesynccallback, obj, filesynccallback1, obj1, true);
    }

    public final int getFileAsync(String s, String s1, String s2, FileSyncCallback filesynccallback, Object obj, FileSyncCallback filesynccallback1, Object obj1)
    {
        return fileSync.get_file_nonblock(userId, s, s1, s2, filesynccallback, obj, filesynccallback1, obj1, true);
    }

    public final int deleteFileAsync(String s, String s1, FileSyncCallback filesynccallback, Object obj, boolean flag)
    {
        return fileSync.del_file_nonblock(userId, s, s1, filesynccallback, obj, flag);
    }

    public final int deleteDirectoryAsync(String s, String s1, FileSyncCallback filesynccallback, Object obj)
    {
        // Directory delete fixes both trailing flags to true.
        return fileSync.del_directory_nonblock(userId, s, s1, filesynccallback, obj, true, true);
    }

    public final int putDataAsync(String s, String s1, FileSync.PUT_MODE put_mode, byte abyte0[], int i, FileSyncCallback filesynccallback, Object obj, FileSyncCallback filesynccallback1, Object obj1, boolean flag)
    {
        return fileSync.put_data_nonblock(userId, s, s1, put_mode, abyte0, i, filesynccallback, obj, filesynccallback1, obj1, flag);
    }

    public final int getDataAsync(String s, String s1, FileSyncCallback filesynccallback, Object obj, FileSyncCallback filesynccallback1, Object obj1, boolean flag)
    {
        return fileSync.get_data_nonblock(userId, s, s1, filesynccallback, obj, filesynccallback1, obj1, flag);
    }

    public final int pauseTask(String s, String s1)
    {
        // pauseTask and cancelTask differ only in the cancel type, PAUSE or DELETE.
        return fileSync.app_cancel_task(userId, s, s1, FileSync.CANCEL_TYPE.PAUSE);
    }

    public final int cancelTask(String s, String s1)
    {
        return fileSync.app_cancel_task(userId, s, s1, FileSync.CANCEL_TYPE.DELETE);
    }

    public final int listFiles(String s, ArrayList arraylist)
    {
        // Passes true and the caller's list to the engine and returns its status.
        return fileSync.app_ls(userId, s, true, arraylist);
    }

    public final int cleanApp(String s)
    {
        return fileSync.appclean(userId, s);
    }

    public final int stop()
    {
        return fileSync.stop();
    }

    public final int updateApp(String s, FileSyncCallback filesynccallback, Object obj)
    {
        return fileSync.app_update(userId, s, filesynccallback, obj);
    }

    /**
     * Created while the class loads, so getInstance never returns null.
     */
    private static final FileSyncManager instance = new FileSyncManager();
    private String userId;
    private String sessionKey;
    private FileSync fileSync;
    private JSONObject userParams;

}
