/*
 * Base FileSyncCallback whose handlers format a description of the event and return 0, so
 * subclasses override only the events they need. CloudDiskTransfer extends it to broadcast change
 * notices.
 */
package com.mx.garralia.cloud.filesync;

public class SimpleFileSyncCallback implements FileSyncCallback {
    private static final String TAG = SimpleFileSyncCallback.class.getSimpleName();

    /**
     * Takes int values and no speed, so it is an overload and not the interface's on_progress,
     * which is the long-based method further down.
     */
    public int on_progress(String user_id, String app_name, String path, int total, int done, Object userdata) {
        String info = String.format("Progress: user_id(%s),app(%s),path(%s),total(%d),done(%d),userdata(%s)",
                user_id, app_name, path, total, done, userdata.toString());
        return 0;
    }

    public int on_return(String user_id, String app_name, String path, int err, Object userdata, byte[] outdata, int outlen) {
        // Every handler here that formats userdata.toString() throws NullPointerException when
        // userdata is null. On success with output, the text is replaced by the decoded output.
        String info = String.format("Return: user_id(%s),app(%s),path(%s),err(%d),userdata(%s)",
                user_id, app_name, path, err, userdata.toString());
        if (err == 0 && outlen > 0) {
            String outinfo = new String(outdata);
            info = String.format("Return: OutdataLen(%d),OutData(%s)", outlen, outinfo);
        }
        return 0;
    }

    public int on_auth_notify(String user_id, boolean is_auth_ok, Object userdata) {
        String info = String.format("AuthNotify: user_id(%s),success(%b),userdata(%s)", user_id, is_auth_ok, userdata.toString());
        return 0;
    }

    public int on_empty_notify(String user_id, String app_name, boolean is_empty, Object userdata) {
        String info = String.format("EmptyNotify: user_id(%s),app_name(%s),empty(%b),userdata(%s)",
                user_id, app_name, is_empty, userdata.toString());
        return 0;
    }

    public int on_change_notify(String user_id, int notify_mode, String app_name, String path, boolean is_del, boolean is_dir,
                                byte[] buff, int size, long mtime, Object userdata) {
        // size must lie within buff.length; trim removes padding at both ends.
        String info = new String(buff, 0, size).trim();
        info = String.format("ChangeNotify:user_id(%s),app(%s),mode(%d),path(%s),del(%b),dir(%b),buff(%s),size(%d),mtime(%d),userdata(%s)",
                user_id, app_name, notify_mode, path, is_del, is_dir, info, size, mtime, userdata.toString());
        return 0;
    }

	@Override
	public int on_progress(String userid, String app, String path,long totalsize, long donesize, long speed, Object userdata) {
		return 0;
	}

	@Override
	public int on_patch_change_notify(String userid, int eventType, String app,
			FileEntry[] entries, Object userdata) {
		  // Plain concatenation accepts null userdata and entries, unlike the format calls above;
		  // the array appears by its default toString.
		  String info = "on_patch_change_notify user_id = " + userid+";notify_mode = " + eventType+ ";appname = "+app+";entrys= "+entries+";userdata = "+userdata;
		return 0;
	}
}
