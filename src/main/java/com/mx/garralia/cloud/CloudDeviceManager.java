/*
 * Keeps the signed-in user's cloud devices in memory, with this phone's own entry held apart from
 * the others, and keeps them in step with a remote device service. The singleton loads the last
 * JSON list saved in per-user preferences and registers for a broadcast that schedules a
 * background refresh. A refresh binds the phone when the stored bind flag is false and posts a
 * status request. It then loads and saves the reply, or falls back to the saved list. List readers
 * get the in-memory copy at once and schedule a refresh while synced is false.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mx.melberio.AccountConfig;
import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.net.HttpClient;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.TaskScheduler;
import com.mx.bratania.NetworkUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceManager
  implements com.mx.braretro.ActionReceiver
{
  private static final String TAG = CloudDeviceManager.class.getSimpleName();
  /**
   * Ends in a slash so "bind/" or "status/" plus the user ID form the request path.
   */
  public static String deviceUrl = "https://device-u.cloud.example/device/";
  private static CloudDeviceManager instance;
  private Context context;
  /**
   * Maps device ID to DeviceInfo for each listed device except this phone, which is kept in
   * selfDevice instead.
   */
  private HashMap devices;
  private DeviceInfo selfDevice;
  /**
   * True when the latest postData call finished without an exception, whatever the reply said;
   * false until a post gets through.
   */
  private boolean synced = false;

  static
  {
    // Set at class load, so they are in place before the first HTTP request made from this class.
    System.setProperty("java.net.preferIPv4Stack", "true");
    System.setProperty("java.net.preferIPv6Addresses", "false");
  }

  private CloudDeviceManager(Context paramContext)
  {
    this.selfDevice = null;
    this.context = paramContext;
    this.devices = new HashMap();
    try
    {
      SharedPreferences localSharedPreferences = FileTypes.getPrefs(this.context, AccountManager.getInstance().getCurrentUserId());
      String str = localSharedPreferences.getString("pref_device_info", "");
      // If the saved list lacks this phone's entry, loading it calls bindDevice, so building the
      // singleton can make a network request on the calling thread.
      loadDeviceInfo(str);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    try
    {
      BroadcastManager.getInstance().register("com.mx.garralia.cloud.dmgt", this);
    }
    catch (NullPointerException localNullPointerException)
    {
      localNullPointerException.printStackTrace();
    }
  }

  /**
   * The class lock ensures a single instance; the context from the first call is kept and contexts
   * passed later are ignored.
   */
  public static CloudDeviceManager getInstance(Context paramContext)
  {
    if (instance == null)
    {
      synchronized (CloudDeviceManager.class)
      {
        if (instance == null)
          instance = new CloudDeviceManager(paramContext);
      }
    }
    return instance;
  }

  /**
   * Rebuilds the in-memory list from JSON with optional "device_online" and "device_offline"
   * arrays. An empty string changes nothing; otherwise the map is cleared first. Text that is not
   * a JSON object, or an array element that is not an object, throws to the caller.
   */
  private void loadDeviceInfo(String paramString)
    throws JSONException
  {
    JSONArray localJSONArray2 = null;
    if (!TextUtils.isEmpty(paramString))
    {
      this.devices.clear();
      JSONObject localJSONObject1 = new JSONObject(paramString);
      if (localJSONObject1.has("device_online"))
      {
        JSONArray localJSONArray1;
        try
        {
          localJSONArray1 = localJSONObject1.getJSONArray("device_online");
        }
        catch (JSONException localJSONException1)
        {
          localJSONException1.printStackTrace();
          localJSONArray1 = null;
        }
        if (localJSONArray1 != null)
        {
          for (int j = 0; j < localJSONArray1.length(); j++)
          {
            JSONObject localJSONObject2 = localJSONArray1.getJSONObject(j);
            DeviceInfo localDeviceInfo1 = new DeviceInfo(localJSONObject2.toString(), true);
            // The entry matching this phone's user key becomes selfDevice and the rest go into the
            // map; a repeated ID keeps the last one read, so an offline entry replaces an online
            // one with the same ID.
            if (localDeviceInfo1.deviceId.equals(FileTypes.buildUserKey()))
              this.selfDevice = localDeviceInfo1;
            else
              this.devices.put(localDeviceInfo1.deviceId, localDeviceInfo1);
          }
        }
      }
      if (localJSONObject1.has("device_offline"))
      {
        try
        {
          localJSONArray2 = localJSONObject1.getJSONArray("device_offline");
        }
        catch (JSONException localJSONException2)
        {
          localJSONException2.printStackTrace();
        }
        if (localJSONArray2 != null)
        {
          for (int j = 0; j < localJSONArray2.length(); j++)
          {
            JSONObject localJSONObject3 = localJSONArray2.getJSONObject(j);
            DeviceInfo localDeviceInfo2 = new DeviceInfo(localJSONObject3.toString(), false);
            if (localDeviceInfo2.deviceId.equals(FileTypes.buildUserKey()))
              this.selfDevice = localDeviceInfo2;
            else
              this.devices.put(localDeviceInfo2.deviceId, localDeviceInfo2);
          }
        }
      }
      // selfDevice is not reset above, so a bind is tried only while no list loaded so far has
      // contained this phone.
      if (this.selfDevice == null)
        bindDevice();
    }
  }

  public final boolean isBound()
  {
    return FileTypes.getPrefs(this.context, AccountManager.getInstance().getCurrentUserId()).getBoolean("bind_status", false);
  }

  /**
   * Posts buildBindParams to "bind/" plus the user ID, saves the outcome under "bind_status" and
   * returns it. A null or empty reply counts as not bound. A reply with a "result" key is an error
   * whose code and message are logged. Any other reply, even one that fails to parse, counts as
   * bound.
   */
  private boolean bindDevice()
  {
    boolean bool1 = false;
    JSONObject localJSONObject = buildBindParams();
    String str1 = AccountManager.getInstance().getCurrentUserId();
    String str2 = deviceUrl + "bind/" + str1;
    String str3 = localJSONObject.toString();
    String str4 = postData(str2, str3);
    if ((str4 != null) && (!str4.equals("")))
    {
      JSONObject localJSONObject2;
      try
      {
        localJSONObject2 = new JSONObject(str4);
      }
      catch (JSONException localJSONException1)
      {
        localJSONException1.printStackTrace();
        localJSONObject2 = null;
      }
      if ((localJSONObject2 != null) && (localJSONObject2.has("result")))
      {
        try
        {
          int i = localJSONObject2.getInt("result");
          String str6 = localJSONObject2.getString("message");
          logBindError(i, str6);
        }
        catch (JSONException localJSONException2)
        {
          localJSONException2.printStackTrace();
        }
      }
      else
      {
        bool1 = true;
      }
    }
    String str5 = TAG;
    new StringBuilder("bindData=").append(localJSONObject.toString()).append(",bindResult=").append(str4).append(",bound=").append(bool1);
    FileTypes.getPrefs(this.context, AccountManager.getInstance().getCurrentUserId()).edit().putBoolean("bind_status", bool1).commit();
    return bool1;
  }

  private static void logBindError(int paramInt, String paramString)
  {
    String str = TAG;
    new StringBuilder("bind.errorCode=").append(paramInt).append(",bind.message=").append(paramString);
  }

  /**
   * A JSONException stops filling and returns the fields put so far. The resolution reads width,
   * asterisk, height, e.g. "1080*1920".
   */
  private JSONObject buildBindParams()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("app", AccountConfig.appName);
      localJSONObject.put("device_id", FileTypes.buildUserKey());
      localJSONObject.put("device_type", "phone/android");
      String str1 = AppConfig.deviceModel;
      localJSONObject.put("device_name", str1);
      localJSONObject.put("key", AccountManager.getInstance().getHashKey());
      String str2 = AppConfig.versionName;
      localJSONObject.put("client_version", str2);
      String str3 = AppConfig.language;
      localJSONObject.put("language", str3);
      String str4 = AppConfig.androidVersion;
      localJSONObject.put("os_version", str4);
      String str5 = NetworkUtil.getLocalIpAddress();
      localJSONObject.put("device_ip", str5);
      String str6 = BrowserUtils.getScreenWidth(this.context) + "*" + BrowserUtils.getScreenHeight(this.context);
      localJSONObject.put("device_resolution", str6);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localJSONObject;
  }

  /**
   * Posts the app name, device ID and key to "status/" plus the user ID and returns the raw reply,
   * or null when the post threw.
   */
  private String fetchDeviceStatus()
  {
    if (!isBound())
      bindDevice();
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("app", AccountConfig.appName);
      localJSONObject.put("device_id", FileTypes.buildUserKey());
      localJSONObject.put("key", AccountManager.getInstance().getHashKey());
    }
    catch (JSONException localJSONException1)
    {
      localJSONException1.printStackTrace();
    }
    String str1 = AccountManager.getInstance().getCurrentUserId();
    String str2 = deviceUrl + "status/" + str1;
    String str3 = AccountManager.getInstance().getCurrentUserId();
    String str4 = deviceUrl + "status/" + str3;
    String str5 = localJSONObject.toString();
    String str6 = postData(str4, str5);
    String str7 = TAG;
    new StringBuilder("getDeviceList.url=").append(str2).append(",result=").append(str6).append(",data=").append(localJSONObject.toString());
    if (str6 != null)
    {
      try
      {
        JSONObject localJSONObject2 = new JSONObject(str6);
        int i = localJSONObject2.optInt("result");
        // Result code 20: drop the cached device info, bind again and repeat the request
        if (20 == i)
        {
          String str8 = TAG;
          // With the saved list removed, a later fallback in refreshDeviceInfo reads an empty
          // string and leaves the cleared map empty.
          FileTypes.getPrefs(this.context, AccountManager.getInstance().getCurrentUserId()).edit().remove("pref_device_info").commit();
          this.devices.clear();
          bindDevice();
          String str9 = AccountManager.getInstance().getCurrentUserId();
          String str10 = deviceUrl + "status/" + str9;
          String str11 = localJSONObject.toString();
          // Only one retry is made: the second reply is returned without checking its code again.
          str6 = postData(str10, str11);
        }
      }
      catch (JSONException localJSONException2)
      {
        localJSONException2.printStackTrace();
      }
    }
    return str6;
  }

  /**
   * Uses a new HttpClient with a JSON content type on each call. Returns the reply body, or null
   * on any exception, and sets synced to match so list readers know whether to schedule a refresh.
   */
  private String postData(String paramString1, String paramString2)
  {
    String str = null;
    try
    {
      HttpClient localHttpClient2 = new HttpClient();
      localHttpClient2.setContentType("application/json");
      str = localHttpClient2.post(paramString1, paramString2);
      this.synced = true;
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      localSocketTimeoutException.printStackTrace();
      this.synced = false;
    }
    catch (Exception localException)
    {
      this.synced = false;
      String str1 = TAG;
      new StringBuilder("Exception,postData  url = ").append(paramString1).append("; data = ").append(paramString2);
      localException.printStackTrace();
    }
    return str;
  }

  @Override
  public void onReceiveAction(Context paramContext, Intent paramIntent)
  {
    String str1 = TAG;
    new StringBuilder("onReceiveAction intent = ").append(paramIntent);
    if (paramIntent.getAction() == null)
    {
      String str2 = TAG;
      return;
    }
    // Only this exact action refreshes; the finish broadcast from DeviceInfoRefreshTask uses a
    // different action and is ignored here.
    if ("com.mx.garralia.cloud.dmgt".equals(paramIntent.getAction()))
      refreshInBackground();
  }

  /**
   * Runs the bind and status requests on the calling thread and returns true only when a fresh
   * list was loaded. A JSON object without "result" is taken as the list. A null, empty,
   * unparseable or error reply falls back to the list saved in preferences.
   */
  public final boolean refreshDeviceInfo()
  {
    boolean bool1 = false;
    if (!isBound())
      bindDevice();
    String str1 = fetchDeviceStatus();
    JSONObject localJSONObject;
    try
    {
      if (!TextUtils.isEmpty(str1))
        localJSONObject = new JSONObject(str1);
      else
        localJSONObject = null;
    }
    catch (JSONException localJSONException1)
    {
      localJSONException1.printStackTrace();
      localJSONObject = null;
    }
    if ((localJSONObject != null) && (!localJSONObject.has("result")))
    {
      try
      {
        loadDeviceInfo(str1);
        bool1 = true;
      }
      catch (JSONException localJSONException2)
      {
        String str4 = TAG;
        new StringBuilder("deviceInfo=").append(str1);
        localJSONException2.printStackTrace();
        bool1 = false;
      }
      // The raw reply is saved even if loading it threw, so a later fallback reloads that same
      // text.
      FileTypes.getPrefs(this.context, AccountManager.getInstance().getCurrentUserId()).edit().putString("pref_device_info", str1).commit();
    }
    else
    {
      try
      {
        // An error reply without "message" makes getString throw, and then the saved list is not
        // reloaded.
        if ((localJSONObject != null) && (localJSONObject.has("result")))
        {
          int j = localJSONObject.getInt("result");
          String str5 = localJSONObject.getString("message");
          logBindError(j, str5);
        }
        Context localContext = this.context;
        String str6 = AccountManager.getInstance().getCurrentUserId();
        SharedPreferences localSharedPreferences = FileTypes.getPrefs(localContext, str6);
        String str9 = localSharedPreferences.getString("pref_device_info", "");
        loadDeviceInfo(str9);
      }
      catch (JSONException localJSONException3)
      {
        String str3 = TAG;
        new StringBuilder("deviceInfo=").append(str1);
        localJSONException3.printStackTrace();
      }
    }
    String str2 = TAG;
    new StringBuilder("deviceInfoList.size=").append(this.devices.size());
    return bool1;
  }

  /**
   * Answers from the map at once; when unsynced it only schedules a refresh, so an early call can
   * return false.
   */
  public final boolean hasDevices()
  {
    if (!this.synced)
      refreshInBackground();
    Set localSet = this.devices.keySet();
    return localSet.size() > 0;
  }

  public final boolean isSynced()
  {
    return this.synced;
  }

  /**
   * Returns a sorted copy in DeviceInfo's natural order, without this phone, so callers can change
   * it without touching the map.
   */
  public final ArrayList getDeviceList()
  {
    if (!this.synced)
      refreshInBackground();
    Collection localCollection = this.devices.values();
    ArrayList localArrayList = new ArrayList(localCollection);
    Collections.sort(localArrayList);
    return localArrayList;
  }

  public final void refreshInBackground()
  {
    TaskScheduler.getInstance().schedule(new DeviceInfoRefreshTask(this));
  }
}
