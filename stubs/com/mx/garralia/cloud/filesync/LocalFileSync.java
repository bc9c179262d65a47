package com.mx.garralia.cloud.filesync;

import com.mx.garralia.cloud.push.LocalPushServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the native file-sync engine (libfilesync/libfilesyncjni) that FileSync binds:
 * a local folder stands for the cloud disk (root/user/app/path). Calls ending in _nonblock run on
 * one worker thread and answer through the callbacks; pause/cancel end a running copy with -12.
 * An upload to dsnd (/DEVICE/NAME) is pushed to the user's clients (LocalPushServer.handOver) as the
 * cloud does: the sender is the device the login named; the code sends no type, so it is told from
 * the name (links go as *.murl, texts as *.txt) and no screen_name.
 */
public class LocalFileSync extends FileSync
{
    public static File root = new File(System.getProperty("java.io.tmpdir"), "mx-cloud-disk");

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final HashMap<String, FileSyncCallback> appCallbacks = new HashMap<String, FileSyncCallback>();
    private final HashMap<String, Object> appUserdata = new HashMap<String, Object>();
    private final HashSet<String> cancelled = new HashSet<String>();
    private String device = "";

    private static File file(String user, String app, String path)
    {
        return new File(new File(new File(root, String.valueOf(user)), app), path);
    }

    public int set_log_file(LOGLEVEL loglevel, String logFilename) { return 0; }
    public int start(String user_id) { return 0; }
    public int stop() { return 0; }
    public int config_proxy(PROXY_TYPE type, String host, int port, String name, String pwd) { return 0; }
    public String get_version() { return "local"; }
    public int appclean(String user_id, String app_name) { appCallbacks.remove(app_name); return 0; }
    public int logout(String user_id) { return 0; }
    public int app_update_interval(String user_id, String app_name, int interval) { return 0; }
    public int start_auto_sync(String user_id, String app_name) { return 0; }
    public int stop_auto_sync(String user_id, String app_name) { return 0; }

    public int appinit(String user_id, String app_name, String app_key, int put_parallel, FileSyncCallback put_callback, Object put_userdata, FileSyncCallback get_callback, Object get_userdata, FileSyncCallback app_auth_callback, Object auth_userdata, boolean enableupload, boolean enabledownload)
    {
        appCallbacks.put(app_name, get_callback);
        appUserdata.put(app_name, get_userdata);
        return 0;
    }

    public int login(final String user_id, String login_server, String name, String pwd, int login_type, String client_ver, final FileSyncCallback callback, final Object userdata)
    {
        try
        {
            device = new JSONObject(login_server).optString("device");
        }
        catch(Exception e)
        {
            device = "";
        }
        worker.execute(new Runnable() {
            public void run() { if(callback != null) callback.on_auth_notify(user_id, true, userdata); }
        });
        return 0;
    }

    public int app_update(final String user_id, final String app_name, final FileSyncCallback callback, final Object userdata)
    {
        worker.execute(new Runnable() {
            public void run() { if(callback != null) callback.on_return(user_id, app_name, "/", 0, userdata, null, 0); }
        });
        return 0;
    }

    public int app_ls(String user_id, String app_name, boolean cache, ArrayList remote_path)
    {
        list(file(user_id, app_name, ""), "", remote_path);
        return 0;
    }

    private static void list(File dir, String prefix, ArrayList out)
    {
        File[] files = dir.listFiles();
        if(files == null)
            return;
        for(File f : files)
        {
            FileEntry e = new FileEntry();
            e.path = prefix + "/" + f.getName();
            e.isDir = f.isDirectory();
            e.size = f.length();
            e.mtime = f.lastModified() / 1000;
            e.otime = e.mtime;
            out.add(e);
            if(e.isDir)
                list(f, e.path, out);
        }
    }

    // copies in blocks; false when paused or cancelled on the way
    private boolean copy(InputStream in, File to, String key, String user, String app, String path, FileSyncCallback cb, Object cb_arg, long total) throws Exception
    {
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try
        {
            byte[] buf = new byte[16384];
            long done = 0;
            int n;
            while((n = in.read(buf)) > 0)
            {
                synchronized(cancelled) { if(cancelled.remove(key)) return false; }
                out.write(buf, 0, n);
                done += n;
                if(cb != null)
                    cb.on_progress(user, app, path, total, done, done, cb_arg);
            }
            return true;
        }
        finally
        {
            out.close();
            in.close();
        }
    }

    private void changed(String user, String app, String path, boolean del)
    {
        FileSyncCallback cb = appCallbacks.get(app);
        if(cb != null)
            cb.on_change_notify(user, 0, app, path, del, false, new byte[0], 0, System.currentTimeMillis() / 1000, appUserdata.get(app));
        if("dsnd".equals(app) && !del)
        {
            String name = path.toLowerCase();
            String type = name.endsWith(".murl") ? "link" : name.endsWith(".txt") ? "text" : name.matches(".*\\.(jpe?g|png|gif)") ? "image" : "file";
            try
            {
                LocalPushServer.handOver(user, "dsnd", new JSONObject().put("path", path).put("action", "add").put("type", type).put("from_device", device).put("pending", 1).toString());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public int put_file_nonblock(final String user_id, final String app_name, final String remote_path, PUT_MODE mode, final String local_path, final FileSyncCallback cb, final Object cb_arg, final FileSyncCallback ret_cb, final Object ret_userdata, boolean is_auto)
    {
        if(!new File(local_path).exists())
            return -1;
        final String key = app_name + ":" + remote_path;
        synchronized(cancelled) { cancelled.remove(key); }
        worker.execute(new Runnable() {
            public void run() {
                int err;
                try
                {
                    File from = new File(local_path);
                    err = copy(new FileInputStream(from), file(user_id, app_name, remote_path), key, user_id, app_name, remote_path, cb, cb_arg, from.length()) ? 0 : -12;
                }
                catch(Exception e)
                {
                    err = -1;
                }
                if(ret_cb != null)
                    ret_cb.on_return(user_id, app_name, remote_path, err, ret_userdata, null, 0);
                if(err == 0)
                    changed(user_id, app_name, remote_path, false);
            }
        });
        return 0;
    }

    public int put_file_block(String user_id, String app_name, String remote_path, PUT_MODE mode, String local_path, boolean is_auto)
    {
        try
        {
            File from = new File(local_path);
            return copy(new FileInputStream(from), file(user_id, app_name, remote_path), "", user_id, app_name, remote_path, null, null, from.length()) ? 0 : -12;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    public int get_file_nonblock(final String user_id, final String app_name, final String remote_path, final String local_path, final FileSyncCallback cb, final Object cb_arg, final FileSyncCallback ret_cb, final Object ret_userdata, boolean is_auto)
    {
        final String key = app_name + ":" + remote_path;
        synchronized(cancelled) { cancelled.remove(key); }
        worker.execute(new Runnable() {
            public void run() {
                int err;
                try
                {
                    File from = file(user_id, app_name, remote_path);
                    err = copy(new FileInputStream(from), new File(local_path), key, user_id, app_name, remote_path, cb, cb_arg, from.length()) ? 0 : -12;
                }
                catch(Exception e)
                {
                    err = -1;
                }
                if(ret_cb != null)
                    ret_cb.on_return(user_id, app_name, remote_path, err, ret_userdata, null, 0);
            }
        });
        return 0;
    }

    public int get_file_block(String user_id, String app_name, String remote_path, String local_path, boolean is_auto)
    {
        try
        {
            File from = file(user_id, app_name, remote_path);
            return copy(new FileInputStream(from), new File(local_path), "", user_id, app_name, remote_path, null, null, from.length()) ? 0 : -12;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    public int put_data_nonblock(final String user_id, final String app_name, final String remote_path, final PUT_MODE mode, final byte[] data, final int dlen, final FileSyncCallback cb, final Object cb_arg, final FileSyncCallback ret_cb, final Object ret_userdata, final boolean is_auto)
    {
        worker.execute(new Runnable() {
            public void run() {
                int err = put_data_blcok(user_id, app_name, remote_path, mode, data, dlen, is_auto);
                if(ret_cb != null)
                    ret_cb.on_return(user_id, app_name, remote_path, err, ret_userdata, null, 0);
                if(err == 0)
                    changed(user_id, app_name, remote_path, false);
            }
        });
        return 0;
    }

    public int put_data_blcok(String user_id, String app_name, String remote_path, PUT_MODE mode, byte[] data, int dlen, boolean is_auto)
    {
        try
        {
            File to = file(user_id, app_name, remote_path);
            to.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(to);
            out.write(data, 0, dlen);
            out.close();
            return 0;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    public int get_data_nonblock(final String user_id, final String app_name, final String remote_path, FileSyncCallback cb, Object cb_arg, final FileSyncCallback ret_cb, final Object ret_userdata, final boolean is_auto)
    {
        worker.execute(new Runnable() {
            public void run() {
                GetDataRet r = get_data_blcok(user_id, app_name, remote_path, is_auto);
                if(ret_cb != null)
                    ret_cb.on_return(user_id, app_name, remote_path, r.code, ret_userdata, r.data, r.data.length);
            }
        });
        return 0;
    }

    public GetDataRet get_data_blcok(String user_id, String app_name, String remote_path, boolean is_auto)
    {
        try
        {
            File from = file(user_id, app_name, remote_path);
            byte[] data = new byte[(int)from.length()];
            InputStream in = new FileInputStream(from);
            int off = 0, n;
            while(off < data.length && (n = in.read(data, off, data.length - off)) > 0)
                off += n;
            in.close();
            return new GetDataRet(0, data);
        }
        catch(Exception e)
        {
            return new GetDataRet(-1, new byte[0]);
        }
    }

    public int del_file_nonblock(final String user_id, final String app_name, final String remote_list, final FileSyncCallback ret_cb, final Object ret_userdata, boolean is_auto)
    {
        worker.execute(new Runnable() {
            public void run() {
                int err = delete(file(user_id, app_name, remote_list)) ? 0 : -1;
                if(ret_cb != null)
                    ret_cb.on_return(user_id, app_name, remote_list, err, ret_userdata, null, 0);
                if(err == 0)
                    changed(user_id, app_name, remote_list, true);
            }
        });
        return 0;
    }

    public int del_directory_nonblock(String user_id, String app_name, String remote_path, FileSyncCallback cb, Object cb_arg, boolean isfile, boolean is_auto)
    {
        return del_file_nonblock(user_id, app_name, remote_path, cb, cb_arg, is_auto);
    }

    private static boolean delete(File f)
    {
        File[] children = f.listFiles();
        if(children != null)
            for(File c : children)
                delete(c);
        return f.delete();
    }

    public int app_rename_nonblock(final String user_id, final String app_name, final String old_name, final String new_name, FILE_TYPE mode, final FileSyncCallback ret_cb, final Object ret_userdata, boolean is_auto)
    {
        worker.execute(new Runnable() {
            public void run() {
                int err = file(user_id, app_name, old_name).renameTo(file(user_id, app_name, new_name)) ? 0 : -1;
                if(ret_cb != null)
                    ret_cb.on_return(user_id, app_name, new_name, err, ret_userdata, null, 0);
            }
        });
        return 0;
    }

    public int app_cancel_task(String user_id, String app_name, String remote_path, CANCEL_TYPE type)
    {
        synchronized(cancelled) { cancelled.add(app_name + ":" + remote_path); }
        return 0;
    }
}
