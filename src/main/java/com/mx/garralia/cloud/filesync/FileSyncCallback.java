/*
 * Defines the six events the native engine reports to Java: an operation's result with optional
 * output bytes, an auth result, single and batched change notices, an empty-state notice and
 * transfer progress, each returning an int.
 */
package com.mx.garralia.cloud.filesync;

public abstract interface FileSyncCallback
{
  public abstract int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outdata, int outlen);
  
  public abstract int on_auth_notify(String user_id, boolean is_auth_ok, Object userdata);
  
  public abstract int on_change_notify(String user_id, int notify_mode, String app_name, String path, boolean is_del, boolean is_dir, byte[] buff, int size, long mtime, Object userdata);
  
  public abstract int on_patch_change_notify(String userid, int event, String app, FileEntry[] entries, Object userdata);
  
  public abstract int on_empty_notify(String userid, String app, boolean is_empty, Object userdata);
  
  public abstract int on_progress(String user_id, String app_name, String path, long total, long done, long speed, Object userdata);
}
