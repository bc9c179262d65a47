/*
 * Package-private FileSyncCallback that prints each event's arguments to standard output and
 * always returns 0; test just echoes its argument.
 */
package com.mx.garralia.cloud.filesync;

class FileSyncNotifyCallback
  implements FileSyncCallback
{
  public int test(String teststr)
  {
    System.out.println(teststr + ",test ...........");
    return 0;
  }
  
  public int on_change_notify(String user_id, int notify_mode, String app_name, String path, boolean is_del, boolean is_dir, byte[] buff, int size, long mtime, Object userdata)
  {
    // size must not exceed buff.length or the String constructor throws, and trim strips leading
    // and trailing characters up to space. Because userdata.toString() is called, a null userdata
    // throws NullPointerException here, as in every handler in this class.
    String info = new String(buff, 0, size).trim();
    System.out.println(String.format("ChangeNotify:user_id(%s),app(%s),mode(%d),path(%s),del(%b),dir(%b),buff(%s),size(%d),mtime(%d),userdata(%s)",
      new Object[] { user_id, app_name, Integer.valueOf(notify_mode), path, Boolean.valueOf(is_del), Boolean.valueOf(is_dir), info, Integer.valueOf(size), Long.valueOf(mtime), userdata.toString() }));
    
    return 0;
  }
  
  public int on_patch_change_notify(String userid, int event, String app, FileEntry[] entries, Object userdata)
  {
    // The format ends in a newline and println adds another, so a blank line follows the count;
    // entries must be non-null.
    System.out.println(String.format("PatchChangeNotify:cout(%d)\n", new Object[] { Integer.valueOf(entries.length) }));
    for (FileEntry des : entries)
    {
      System.out.println(String.format("PatchNotify:user_id(%s),app(%s),mode(%d),path(%s),del(%b),dir(%b),size(%d),mtime(%d),otime(%d),userdata(%s)",
        new Object[] { userid, app, Integer.valueOf(event), des.path, Boolean.valueOf(des.isDel), Boolean.valueOf(des.isDir), Long.valueOf(des.size), Long.valueOf(des.mtime), Long.valueOf(des.otime), userdata.toString() }));
    }

    
    return 0;
  }
  
  public int on_progress(String user_id, String app_name, String path, long total, long done, long speed, Object userdata)
  {
    // Speed is shown in KB/s rounded up: 1 gives 1, 1024 gives 1, 1025 gives 2, and 0 stays 0.
    System.out.println(String.format("Progress: user_id(%s),app(%s),path(%s),total(%d),done(%d),speed(%dKB/s),userdata(%s)",
      new Object[] { user_id, app_name, path, Long.valueOf(total), Long.valueOf(done), Long.valueOf((speed + 1023L) / 1024L), userdata.toString() }));
    return 0;
  }
  
  public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outdata, int outlen)
  {
    System.out.println(String.format("Return: user_id(%s),app(%s),path(%s),err(%d),userdata(%s)",
      new Object[] { user_id, app_name, path, Integer.valueOf(err), userdata.toString() }));
    // Output bytes are printed only for a successful call that returned data, decoded with the
    // platform default charset.
    if ((err == 0) && (outlen > 0))
    {
      String outinfo = new String(outdata);
      System.out.println(String.format("Return: OutdataLen(%d),OutData(%s)", new Object[] { Integer.valueOf(outlen), outinfo }));
    }
    return 0;
  }
  
  public int on_auth_notify(String user_id, boolean is_auth_ok, Object userdata)
  {
    System.out.println(String.format("AuthNotify: user_id(%s),success(%b),userdata(%s)", new Object[] { user_id, Boolean.valueOf(is_auth_ok), userdata.toString() }));
    return 0;
  }
  
  public int on_empty_notify(String user_id, String app_name, boolean is_empty, Object userdata)
  {
    System.out.println(String.format("EmptyNotify: user_id(%s),app_name(%s),empty(%b),userdata(%s)", new Object[] { user_id, app_name, Boolean.valueOf(is_empty), userdata.toString() }));
    return 0;
  }
}
