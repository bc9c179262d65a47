/*
 * Holds app-wide build, device and locale values in public static fields and fills them once per
 * process from the package manager, manifest metadata, default preferences and system services.
 * Callers get the shared instance through getInstance and must call init with a Context before any
 * method that reads mContext. init runs initCommonInfo, which fills the channel, version and
 * locale fields and then substitutes them into the URL templates, and then initDir, which picks
 * storage directories by whether external storage is mounted. The help and weather URL getters
 * cache their first result in static fields.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import android.util.Log;
import com.mx.calnovan.ReflectionUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class MxBrowserProperties {
    
    /**
     * Log tag; it is a compile-time constant, so the static initializers below can use it while
     * the class is still loading.
     */
    private static final String LOG = "MxBuild";

    // Context Manager
    private Context mContext = null;

    // 单例模式
    private static MxBrowserProperties sProp = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * instance has no Context until init is called.
     */
    public static MxBrowserProperties getInstance() {
        if (sProp == null) {
            sProp = new MxBrowserProperties();
        }
        return sProp;
    }

    /**
     * Keeps the context, then fills the static fields only while VERSION_CODE is still 0.
     * initCommonInfo sets it, so once a nonzero version is read, later init calls skip both steps.
     * This stops BANNERS_DIR from getting the files-dir prefix twice and stops the URLs from being
     * filled again. Any exception is printed and the remaining fields keep their defaults.
     */
    public void init(Context context) {
        // Log.flag = enableLogFlag; (android.util.Log has no switch)
        this.mContext = context;
        try {
            if (VERSION_CODE == 0) {
                initCommonInfo();
                initDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    // 包名
    public static String CURRENT_PACKAGE_NAME;
    // Android Version
    public static final int SDK_VER = getSdkVersion();
    public static final String SDK_VER_STRING = Build.VERSION.RELEASE;
    // 设备厂商
    public static final String DEV_MANUFACTURER = getDeviceManufacturer();
    // 渠道ID
    public static String CHANNEL_ID = "UNKNOWN";
    public static final String CHANNELIDPREFIX = "max";
    public static final String CHANNELKEY = "channelId";
    
    // 修订版本
    public static int REVISION = 0;
    public static String VERSION_NAME;
    // 实际存放的是MAC地址
    public static String IMEI;
    /**
     * Besides holding the package version, a value of 0 here is what tells init that
     * initialization has not yet run.
     */
    public static int VERSION_CODE = 0;
    public static final String PHONE_MODEL = Build.MODEL;
    public static final String ANDROID_VERSION = Build.VERSION.RELEASE;
    
    public static String COUNTRY_CODE;
    public static String LANGUAGE_CODE;
    /**
     * A template until initCommonInfo passes it through fillParameters and writes the result back
     * into this field.
     */
    public static String CONFIG_URL = "https://mm.vendor.example/mxbrowser/update.jsp?source_type=tablet&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1";
    private static String HELP_URL = null;
    private static String WEATHER_URL = null;
    private static String WEATHER_PARTNER_URL = null; // 天气合作版地址
    public static String DEFAULT_FEEDBACK_URL = "http://mm.vendor.example/mxbrowser2/feedback.php";
    /**
     * Built from the feedback URL when the class loads; its %version_code% placeholder is filled
     * later in initCommonInfo.
     */
    public static String DEFAULT_TRACE_URL = DEFAULT_FEEDBACK_URL + "?action=bugreport_tablet&package_version=%version_code%";
    public static final String UNKNOWN = "UNKNOWN";


    // 目录
    public static String FILES_DIR = ""; //   data/data/<packgage>/files
    /**
     * Starts as a relative name; initDir turns it into an absolute path under the app's files
     * directory.
     */
    public static String BANNERS_DIR = "/banners/";
    public static String MX_DATA_DIR = "/sdcard/MxBrowser/Data/";
    public static String MX_SKIN_DIR = "/sdcard/MxBrowser/Data/Skin/";
    public static String MX_DOWNLOADS_DIR = "/sdcard/MxBrowser/Downloads/";
    public static String MX_TEMP_DIR = "/sdcard/MxBrowser/Temp/";
    public static String MX_DATA_STATISTICS_DIR = "/sdcard/MxBrowser/Data/Statistic/";
    
    // 调试开关
    public boolean enableLogFlag = false;
    public boolean throwExptionFlag = false;
    public boolean enableDebugPanelFlag = false;
       
    // Properties
    public SharedPreferences getProperties(){
    	   return PreferenceManager.getDefaultSharedPreferences(mContext); 
    }
    
    /**
    * 帮助页地址
    * 默认值根据系统语言选择
    */
    public String getHelpUrl(){
    	// The value is read from preferences only on the first call. Later calls return the cached
    	// static, so a changed preference takes effect only after the process restarts. The
    	// default depends on the JVM default locale, not the resource configuration.
    	if (HELP_URL == null){
    	    SharedPreferences prefrence = PreferenceManager.getDefaultSharedPreferences(mContext);
        String defVal = "http://wap.vendor.example/event/ipad%20help/help-en.html";
        if (getSysLanguage().contains("zh")) {
            defVal = "http://wap.vendor.example/event/ipad%20help/help.html";
        }
        HELP_URL = prefrence.getString("help", defVal);
    	}
        return HELP_URL;
    }

    public String getWeatherUrl() {
    	// Cached the same way as getHelpUrl: the preference or language-based default is read
    	// once, then reused.
    	if (WEATHER_URL == null) {
    	    SharedPreferences prefrence = PreferenceManager.getDefaultSharedPreferences(mContext);
        String defVal = "http://mm.vendor.example/mxbrowser/weather_en";
        if (getSysLanguage().contains("zh")) {
            defVal = "http://mm.vendor.example/mxbrowser/weather_zh";
        }
        WEATHER_URL = prefrence.getString("weather", defVal);
    	}
        return WEATHER_URL;
    }

    /**
     * 天气合作版地址
     */
    public String getWeatherPartnerUrl() {
    	// Cached on the first call like the other URL getters, but its default does not depend on
    	// the language.
    	if (WEATHER_PARTNER_URL == null) {
    	    SharedPreferences prefrence = PreferenceManager.getDefaultSharedPreferences(mContext);
        String defVal = "http://partner.mojichina.com/weather/partner/GetWeather?PartnerID=YOUR_PARTNER_ID&PartnerPass=YOUR_PARTNER_PASS&CityID=";

        WEATHER_PARTNER_URL = prefrence.getString("weatherpartner", defVal);
    	}
        return WEATHER_PARTNER_URL;
    }
    
    /**
     * Replaces each %name% placeholder with the current static value, so the fields it reads must
     * be set first. Afterwards, any placeholder left directly after an equals sign is replaced,
     * together with that sign, by a full-width equals sign (U+FF1D). For example, "a=%x%&b=1"
     * becomes "a＝&b=1".
     */
    public String fillParameters(String url){
      url = url.replaceAll("%channelid%", CHANNEL_ID).
            replaceAll("%revision%", REVISION+"").
            replaceAll("%version_code%", VERSION_CODE+"").
            replaceAll("%language%", LANGUAGE_CODE+"").
            replaceAll("%country%", COUNTRY_CODE).
            replaceAll("%devices%", DEV_MANUFACTURER).
            replaceAll("%imei%", IMEI).
            replaceAll("%lan%", LANGUAGE_CODE);
      // 未替换的参数统一换成全角等号
      return url.replaceAll("=%[\\w]+%", "\uff1d");
    }
    
    // 取一些比较通用的得值
    private void initCommonInfo() {
    	// The order matters: every value that fillParameters substitutes is assigned before the
    	// two template fills at the end. IMEI actually receives the colon-free Wi-Fi MAC address.
    	CHANNEL_ID = getChannelId();
        REVISION = getRevision();
        VERSION_NAME = getVersionName();  
        IMEI = getLocalMacAddress();       
        VERSION_CODE = getVersionCode(); 
        CURRENT_PACKAGE_NAME = mContext.getPackageName();
        FILES_DIR = mContext.getFilesDir().getAbsolutePath();  //   /data/data/<package>/files
        LANGUAGE_CODE = getLanguageCode();
        COUNTRY_CODE = getCountryCode();
        CONFIG_URL = fillParameters(CONFIG_URL);
        DEFAULT_TRACE_URL = fillParameters(DEFAULT_TRACE_URL);
        Log.e(LOG, "config_url=" + CONFIG_URL + ",trace_url=" + DEFAULT_TRACE_URL);
    }

    // 初始化目录
    private void initDir() {
        // Prefixes the relative banner name with the absolute files path, e.g. "/banners/" becomes
        // "<files dir>/banners/".
        BANNERS_DIR = mContext.getFilesDir().getAbsolutePath() + BANNERS_DIR;
        createDirIfNoExists(BANNERS_DIR);
        
        // When external storage is not mounted, every directory is moved into app-private or
        // system storage. Only the skin and statistics paths are created here; getDir and
        // getCacheDir return their directories themselves.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	MX_DATA_DIR = mContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
        	MX_DOWNLOADS_DIR = Environment.getDownloadCacheDirectory().getAbsolutePath();
        	MX_TEMP_DIR = mContext.getCacheDir().getAbsolutePath();
            MX_SKIN_DIR = "/data/data/" + mContext.getPackageName() + "/files/Skin/";
            this.createDirIfNoExists(MX_SKIN_DIR);
            MX_DATA_STATISTICS_DIR = "/data/data/" + mContext.getPackageName() + "/Data/Statistic/";
            this.createDirIfNoExists(MX_DATA_STATISTICS_DIR);
        } else {
        	MX_DATA_DIR = "/sdcard/MxBrowser/Data/"; 
        	createDirIfNoExists(MX_DATA_DIR);
        	
        	MX_DOWNLOADS_DIR = "/sdcard/MxBrowser/Downloads/";
        	createDirIfNoExists(MX_DOWNLOADS_DIR);
        	
        	MX_TEMP_DIR = "/sdcard/MxBrowser/Temp/";
        	createDirIfNoExists(MX_TEMP_DIR);
        	
        	MX_SKIN_DIR = "/sdcard/MxBrowser/Data/Skin/";
        	createDirIfNoExists(MX_SKIN_DIR);
            MX_DATA_STATISTICS_DIR = "/sdcard/MxBrowser/Data/Statistic/";
            createDirIfNoExists(MX_DATA_STATISTICS_DIR);
        }
    }    
    
    /**
     * mkdirs also creates missing parent directories; its boolean result is not checked.
     */
    private void createDirIfNoExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    /**
     * 取ChannelId
     */
    private String getChannelId() {
        // 如果在preference里有取值，则返回preference的值，如果没有则取渠道数据，并存到preference中
        String version = getProperties().getString(CHANNELKEY, "");
        // A stored value that is blank, or equal to the built-in default of getChannelIdPhone, is
        // looked up again from the manifest. The result is saved with commit before it is
        // returned.
        if(version==null||version.trim().equals("")||version.trim().equals("maxthon")){
	        	  version = getChannelIdPhone(CHANNELKEY);
	          getProperties().edit().putString(CHANNELKEY, version).commit();
        }
        return version;
    }

 	  /**
     * 获取系统语言
     */
    public String getLanguageCode(){
    	  // Reads the language from the resource configuration. getSysLanguage reads
    	  // Locale.getDefault instead, so the two can differ.
    	  Resources resources = mContext.getResources();
    	  Configuration config = resources.getConfiguration();
    	  return config.locale.getLanguage();  
    }
   
    /**
     * 获取国家代码
     */
    public String getCountryCode(){
    	  Resources resources = mContext.getResources();
    	  Configuration config = resources.getConfiguration();
    	  return config.locale.getCountry();
    } 
    
    /**
     * 根据渠道取ChannelId
     */
    private String getChannelIdPhone(String key) {
    	// The built-in default is used when the manifest has no string for the key. If the value
    	// starts with CHANNELIDPREFIX, its first three characters (the length of that prefix) are
    	// cut off, e.g. "max123" becomes "123".
    	String versionCode = "maxthon";
		  try {
		  	String meta = getApplicationStringMeta(key);
		  	if (meta != null) {
		  		versionCode = meta;
		  	}
		  	if(versionCode!=null&&versionCode.startsWith(CHANNELIDPREFIX)){
		  		versionCode = versionCode.substring(3);
		  	}
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
      return versionCode;
    }
    
    /**
     * 根据键值从application得到数据
     */
    private String getApplicationStringMeta(String key) throws PackageManager.NameNotFoundException {
    	String aValue = null;
    	ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
    	Bundle aBundle = ai.metaData;
      // A manifest with no meta-data gives a null bundle, which is returned as null rather than
      // throwing.
      aValue = aBundle == null ? null : aBundle.getString(key);
      return aValue;
    }
    

    private int getApplicationIntMeta(String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        Bundle aBundle = ai.metaData;
        // There is no null check on the bundle here; getRevision catches the resulting exception
        // and returns 0.
        return aBundle.getInt(key);
    }

    /**
     * 取修订版本号
     */
    private int getRevision() {
        try {
            // Any failure, including a missing metadata bundle, falls through to the final return
            // 0.
            return getApplicationIntMeta("revision");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
   
    /**
     * 取VersionCode
     */
    private int getVersionCode() {
    	  // Stays 0 if the package lookup fails, which leaves init free to run again on a later
    	  // call.
    	  int versionCode = 0;
    	  try {
    	      PackageInfo info = mContext.getPackageManager().getPackageInfo(
    	              mContext.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
    	      versionCode = info.versionCode;
      } catch (Exception e) {
          e.printStackTrace();
      }
    	  return versionCode;
    }  
    
    /**
     * 取VersionName
     */
    public String getVersionName() {
    	  // Defaults to "1.0" only if the lookup throws; a package without a version name returns
    	  // null.
    	  String version = "1.0";
    	  try {
    	      PackageInfo info = mContext.getPackageManager().getPackageInfo(
    	              mContext.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
    	      version = info.versionName;
      } catch (Exception e) {
          e.printStackTrace();
      }
    	  return version;
    }   

     /**
      * 获取更新导航地址
      */
    public static String getConfigURL() {
        // Picks the Chinese or English config file from the default locale language alone, without
        // preferences or init.
        return getSysLanguage().contains("zh") ? "http://mm.vendor.example/mxbrowser/config_zh.xml"
                : "http://mm.vendor.example/mxbrowser/config_en.xml";
    }
  
    /**
     * 获取设备语言
     */
    public static String getSysLanguage() {
        String locate = Locale.getDefault().getLanguage();
        return locate;
    }    
    
    /**
     * 获取网络类型
     */
    public String getConnectonType() {
        // Returns null when there is no active network; otherwise it returns the network's extra
        // info string, which can itself be null.
        String conType = null;
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = conManager.getActiveNetworkInfo();
        if (nwInfo != null) {
            conType = nwInfo.getExtraInfo();
        }
        return conType;
    }
    
    /**
     * 获取设备唯一性号码（IMEI为空时，采用GUID）
     */
    public String getMxDeviceId(){
    	// Uses the stored MAC address when init found one. Otherwise it falls back to a random
    	// GUID that is persisted, so the same fallback ID is returned across restarts.
    	return TextUtils.isEmpty(IMEI) ? getDeviceGUID() : IMEI;
    }
    
    /**
     * 获取设备ID
     */
    private String getDeviceId() {
        // Not called from any method in this class; device IDs come from getMxDeviceId.
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    /**
     * 获取MAC地址
     */ 
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        // Strips the colons, e.g. "00:11:22:33:44:55" becomes "001122334455"; a null MAC gives an
        // empty string.
        return mac == null ? "" : mac.replace(":", "");
    }
    
    /**
     * 获取设备GUID号
     */
    private String getDeviceGUID() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        String guid = p.getString("DEVICE_GUID", null);
        // Generated only when no GUID is stored yet. It is saved with commit, so later calls and
        // later processes reuse it.
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            p.edit().putString("DEVICE_GUID", guid).commit();
        }
        return guid;
    }    
    
    /**
     * 获取设备厂商
     */
    private static String getDeviceManufacturer() {
        String className = "android.os.Build";
        String fieldName = "MANUFACTURER";
        String manufacturer = null; 
        try {
            Class<?> cls = Class.forName(className);
            manufacturer = (String) ReflectionUtils.getStaticField(cls, fieldName);
        } catch (ClassNotFoundException e) {
        	Log.w(LOG, "getDeviceManufacturer error:" + e);
        }catch (ReflectionUtils.ReflectionException e) {
        	Log.w(LOG, "getDeviceManufacturer error:" + e);
        }
        // Runs during static initialization, so a failed reflective lookup is only logged and the
        // field falls back to UNKNOWN.
        return manufacturer == null ?  UNKNOWN : manufacturer;
    }

    /**
     * 获取SDK版本
     */
    private static int getSdkVersion() {
        String className = "android.os.Build$VERSION";
        String fieldNameLow = "SDK";
        String fieldNameHigh = "SDK_INT";
        Object obj = null;
        int version = 0;
        try {
            Class<?> cls = Class.forName(className);
            // The SDK field is tried first and SDK_INT only when that gives null. The value is
            // parsed from its string form, so a String or an Integer both work. If both lookups or
            // the parse fail, the result is 0.
            obj = ReflectionUtils.getStaticField(cls, fieldNameLow);
            if (obj == null) {
                obj = ReflectionUtils.getStaticField(cls, fieldNameHigh);
            }
        } catch (ClassNotFoundException e) {
        	Log.w(LOG, "getSdkVersion error:" + e);
        }catch (ReflectionUtils.ReflectionException e) {
        	Log.w(LOG, "getSdkVersion error:" + e);
        }
        if (obj != null) {
            try {
                version = Integer.parseInt(obj.toString());
            } catch (NumberFormatException e) {
            	Log.w(LOG, "getSdkVersion error:" + e);
            }
        }
        return version;
    }
    
    /**
     * @return 渠道、版本号等参数
     */
    public String getInfo(){
    	String result = "";
    	try{
    		// Formats the two identifiers, e.g. channel "123" and version 42 give
    		// "channelid=123,version_code=42".
    		result = "channelid="+CHANNEL_ID
    				+",version_code="+VERSION_CODE;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return result;
    }
     
}
