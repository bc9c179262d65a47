/*
 * Declares the Java side of a native sync engine. Its enums cover log level, proxy, put mode, file
 * type and cancel type. Its native methods cover start and stop, login, app init and cleanup,
 * listing, updates, and file or data transfer. Non-blocking calls take two callback/userdata
 * pairs, cb with cb_arg and ret_cb with ret_userdata, and return an int code at once. Blocking
 * calls return the code directly, or a GetDataRet for get_data_blcok. The static block loads the
 * libraries when the class is first used.
 */
package com.mx.garralia.cloud.filesync;

import java.util.ArrayList;

public class FileSync
{
    public static enum LOGLEVEL
    {
        OFF,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        TRACE;
    }

    public static enum PROXY_TYPE
    {
        NOPROXY,
        HTTP,
        SOCKS4,
        SOCKS4A,
        SOCKS5;
    }

    public static enum PUT_MODE
    {
        DEFAULT, 
        OVERWRITE,
        FAIL_CONFLICT;
    }

    public static enum FILE_TYPE
    {
        FILE,
        DIRECTORY;
    }

    public static enum CANCEL_TYPE
    {
        PAUSE,
        DELETE;
    }

    /**
     * Each native method binds through a JNI symbol built from this package, class and method
     * name, so renaming or moving any of them breaks the link at call time.
     */
    public native int set_log_file(LOGLEVEL loglevel, String logFilename);
    public native int start(String user_id);
    public native int stop();

    public native int config_proxy(PROXY_TYPE type, String host, int port, String name, String pwd);

    public native String get_version();

    public native int appclean(String user_id, String app_name);

    public native int appinit(String user_id, String app_name, String app_key, int put_parallel, FileSyncCallback put_callback, Object put_userdata, FileSyncCallback get_callback, Object get_userdata, FileSyncCallback app_auth_callback, Object auth_userdata, boolean enableupload, boolean enabledownload);

    public native int logout(String user_id);

    public native int app_ls(String user_id, String app_name, boolean cache, ArrayList remote_path);

    public native int login(String user_id, String login_server, String name, String pwd, int login_type, String client_ver, FileSyncCallback callback, Object userdata);

    public native int app_update(String user_id, String app_name, FileSyncCallback callback, Object userdata);

    public native int app_update_interval(String user_id, String app_name, int interval);

    public native int start_auto_sync(String user_id, String app_name);

    public native int stop_auto_sync(String user_id, String app_name);

    public native int put_file_nonblock(String user_id, String app_name, String remote_path, PUT_MODE mode, String local_path, FileSyncCallback cb, Object cb_arg, FileSyncCallback ret_cb, Object ret_userdata, boolean is_auto);

    public native int put_file_block(String user_id, String app_name, String remote_path, PUT_MODE mode, String local_path, boolean is_auto);

    public native int get_file_nonblock(String user_id, String app_name, String remote_path, String local_path, FileSyncCallback cb, Object cb_arg, FileSyncCallback ret_cb, Object ret_userdata, boolean is_auto);

    public native int get_file_block(String user_id, String app_name, String remote_path, String local_path, boolean is_auto);

    public native int put_data_nonblock(String user_id, String app_name, String remote_path, PUT_MODE mode, byte[] data, int dlen, FileSyncCallback cb, Object cb_arg, FileSyncCallback ret_cb, Object ret_userdata, boolean is_auto);

    public native int put_data_blcok(String user_id, String app_name, String remote_path, PUT_MODE mode, byte[] data, int dlen, boolean is_auto);

    public native int get_data_nonblock(String user_id, String app_name, String remote_path, FileSyncCallback cb, Object cb_arg, FileSyncCallback ret_cb, Object ret_userdata, boolean is_auto);

    public native GetDataRet get_data_blcok(String user_id, String app_name, String remote_path, boolean is_auto);

    /**
     * Takes only a result callback pair, with no cb/cb_arg pair, unlike the put and get calls.
     */
    public native int del_file_nonblock(String user_id, String app_name, String remote_list,  FileSyncCallback ret_cb, Object ret_userdata, boolean is_auto);

    public native int app_rename_nonblock(String user_id, String app_name, String old_name, String new_name, FILE_TYPE mode,  FileSyncCallback ret_cb, Object ret_userdata, boolean is_auto); 

    /**
     * Here the single pair is named cb/cb_arg, and an isfile flag sits before is_auto.
     */
    public native int del_directory_nonblock(String user_id, String app_name, String remote_path,  FileSyncCallback cb, Object cb_arg, boolean isfile, boolean is_auto);

    public native int app_cancel_task(String user_id, String app_name, String remote_path, CANCEL_TYPE type);
    
    static
    {
        // Both libraries share one try, so if the first fails to load the second is not attempted.
        // The error is swallowed and the class still loads, but calling any native method then
        // throws UnsatisfiedLinkError.
        try
        {
            System.loadLibrary("filesync");
            System.loadLibrary("filesyncjni");
        }
        catch(UnsatisfiedLinkError e)
        {
            // no native engine here: LocalFileSync (stubs/) stands in for it
        }
    }
}
