/*
 * Static helpers for the cloud features: extension tables for file classification and sync
 * eligibility, a device key builder, and a device name lookup. It also builds per-name shared
 * preferences, shows a user message notification, and checks that a file exists with a matching
 * error toast. The static block turns each extension array into a list, collects the syncable set
 * and creates the shared fileCache map.
 */
package com.mx.garralia.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.bookmark.Md5Utils;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileTypes
{

    public FileTypes()
    {
    }

    // Key of this device: hash of the device id followed by the client version in hex.
    public static String buildUserKey()
    {
        // 30200 becomes "75f8", so the digest is followed by "75f80000".
        return (new StringBuilder(String.valueOf(Md5Utils.md5Hex(AppConfig.deviceId.getBytes())))).append(Integer.toHexString(30200)).append("0000").toString();
    }

    /**
     * Searches for device id s first in device_online and then in device_offline of the JSON s1.
     * It returns the matching name, or s itself when nothing matches. Each entry is parsed as a
     * full DeviceInfo, so an entry missing any key throws JSONException.
     */
    public static String resolveDeviceName(String s, String s1)
        throws JSONException
    {
        JSONArray jsonarray = null;
        JSONObject jsonobject = new JSONObject(s1);
        if(jsonobject.has("device_online"))
        {
            JSONArray jsonarray1;
            try
            {
                jsonarray1 = jsonobject.getJSONArray("device_online");
            }
            catch(JSONException jsonexception1)
            {
                jsonexception1.printStackTrace();
                // A device_online value that is not an array is skipped, so the offline list is
                // still searched.
                jsonarray1 = null;
            }
            if(jsonarray1 != null)
            {
                int i = 0;
                while(i < jsonarray1.length()) 
                {
                    DeviceInfo deviceinfo = new DeviceInfo(jsonarray1.getJSONObject(i).toString(), true);
                    // Ids are compared with equals, so they must match exactly, including case.
                    if(deviceinfo.deviceId.equals(s))
                        return deviceinfo.deviceName;
                    i++;
                }
            }
        }
        if(jsonobject.has("device_offline"))
        {
            try
            {
                jsonarray = jsonobject.getJSONArray("device_offline");
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            if(jsonarray != null)
            {
                int j = 0;
                while(j < jsonarray.length()) 
                {
                    DeviceInfo deviceinfo1 = new DeviceInfo(jsonarray.getJSONObject(j).toString(), false);
                    if(deviceinfo1.deviceId.equals(s))
                        return deviceinfo1.deviceName;
                    j++;
                }
                return s;
            }
        }
        return s;
    }

    public static boolean isSyncableFile(String s)
    {
        // Only the extension is checked, lower-cased. Web page extensions are not in the syncable
        // set, so an html file is not syncable while a pdf is.
        s = BrowserUtils.getFileExtension(s);
        return s != null && allSyncableExtensions.contains(s.toLowerCase());
    }

    // 1 video, 2 audio, 3 image, 4 document, 5 apk, 6 web page, -1 anything else.
    public static int getFileType(String s)
    {
        int i = -1;
        if(!TextUtils.isEmpty(s))
        {
            // The lists hold bare lower-case extensions with no dot, and none appears in two
            // lists. So "MP3" gives 2, while ".mp3" gives -1.
            s = s.toLowerCase();
            if(videoExtensionList.contains(s))
                i = 1;
            else
            if(audioExtensionList.contains(s))
                i = 2;
            else
            if(imageExtensionList.contains(s))
                i = 3;
            else
            if(documentExtensionList.contains(s))
                i = 4;
            else
            if(apkExtensionList.contains(s))
                i = 5;
            else
            if(webExtensionList.contains(s))
                i = 6;
        }
        return i;
    }

    public static SharedPreferences getPrefs(Context context, String s)
    {
        // The preference file name is the package name, a dot and s, opened with mode 0, which is
        // private.
        return context.getSharedPreferences((new StringBuilder()).append(context.getPackageName()).append(".").append(s).toString(), 0);
    }

    public static void showNotification(Context context, Bundle bundle)
    {
        String s = bundle.getString("content");
        // The notification id is the hash of the userId extra, so a later message for the same
        // user replaces the earlier one.
        int i = bundle.getString("userId").hashCode();
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        Notification notification = new Notification(R.drawable.icon, s, System.currentTimeMillis());
        // Flag 16 is auto-cancel, so tapping the notification removes it.
        notification.flags = 16;
        Intent intent = new Intent(context, MxBrowserActivity.class);
        // 0x10000000 starts the activity in a new task, as a non-activity context needs; the
        // bundle travels under the usnd extra.
        intent.setFlags(0x10000000);
        intent.setAction("com.mx.garralia.cloud.usnd");
        intent.putExtra("usnd", bundle);
        // 0x8000000 updates the extras of an existing matching pending intent, so the newest
        // bundle is delivered.
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0x8000000);
        notification.setLatestEventInfo(context, context.getText(R.string.app_name), s, pendingintent);
        notificationmanager.notify(i, notification);
    }

    public static void showErrorIfUnavailable(Context context, int i)
    {
        // Only -15, the code validateFile returns for a missing file, shows a toast; other codes
        // are ignored.
        if(-15 == i)
            Toast.makeText(context, R.string.err_cloud_file_not_available, 0).show();
    }

    public static int validateFile(String s)
    {
        // An empty path and a path with no file on disk both give -15; otherwise the result is 0.
        if(TextUtils.isEmpty(s) || !(new File(s)).exists())
            return -15;
        else
            return 0;
    }

    private static String videoExtensions[] = {
        "rm", "rmvb", "avi", "mp4", "mkv", "wmv"
    };
    private static List videoExtensionList;
    private static String audioExtensions[] = {
        "wav", "rma", "midi", "mp3", "wma", "aac", "mpa"
    };
    private static List audioExtensionList;
    private static String imageExtensions[] = {
        "bmp", "jpeg", "jpg", "gif", "png"
    };
    private static List imageExtensionList;
    private static String documentExtensions[] = {
        "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pps", "ppsx", "txt", "pdf", 
        "odf", "wps", "epub"
    };
    private static List documentExtensionList;
    private static String apkExtensions[] = {
        "apk"
    };
    private static List apkExtensionList;
    private static String webExtensions[] = {
        "htm", "html", "php", "jsp"
    };
    private static List webExtensionList;
    /**
     * Holds the video, audio, image, document and apk extensions, filled in the static block.
     */
    private static List allSyncableExtensions;
    public static HashMap<String, HashMap<String, ArrayList<String>>> fileCache;

    static 
    {
        videoExtensionList = Arrays.asList(videoExtensions);
        audioExtensionList = Arrays.asList(audioExtensions);
        imageExtensionList = Arrays.asList(imageExtensions);
        documentExtensionList = Arrays.asList(documentExtensions);
        apkExtensionList = Arrays.asList(apkExtensions);
        webExtensionList = Arrays.asList(webExtensions);
        allSyncableExtensions = new ArrayList();
        allSyncableExtensions.addAll(videoExtensionList);
        allSyncableExtensions.addAll(audioExtensionList);
        allSyncableExtensions.addAll(imageExtensionList);
        allSyncableExtensions.addAll(documentExtensionList);
        allSyncableExtensions.addAll(apkExtensionList);
        fileCache = new HashMap<String, HashMap<String, ArrayList<String>>>();
    }
}
