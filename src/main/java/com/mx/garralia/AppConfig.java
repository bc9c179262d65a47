/*
 * Holds process-wide app settings: device and build facts, channel and version metadata, service
 * URLs with %name% placeholders, and storage directory paths. One lazily created instance carries
 * the Context given to init, and its instance methods read preferences, resources and system
 * services through that Context, so they need init to have run first. init fills most of the
 * static fields, expands the update and vote URLs from them, and picks external or internal
 * directories based on storage state. Static helpers such as replaceUrlPlaceholders and the
 * feedback URL builders only read the static fields, so before init they see the defaults declared
 * here.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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

import com.mx.melberio.AccountManager;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * This class contains constants related to system environment.
 *
 */
public final class AppConfig {

    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int EVENT_HOME_CHANGED = 1;
    public static final String androidRelease = Build.VERSION.RELEASE;
    public static final String manufacturer = Build.MANUFACTURER;
    /**
     * Stays "UNKNOWN" until init replaces it with the saved preference or the manifest meta-data
     * value.
     */
    public static String channelId = "UNKNOWN";
    public static String secondaryChannelId = "UNKNOWN";
    public static String releaseDate = "UNKNOWN";
    /**
     * revision and versionCode remain 0 when their lookups fail, and that 0 is what lands in the
     * expanded update URL.
     */
    public static int revision = 0;
    public static int versionCode = 0;
    /**
     * These four stay null until init sets them.
     */
    public static String versionName;
    public static String packageName;
    public static final String deviceModel = Build.MODEL;
    public static final String androidVersion = Build.VERSION.RELEASE;
    public static String deviceId;
    public static String language;
    public static String country;
    public static String appPrefix = "mxa";
    /**
     * Templates whose %name% tokens are filled by replaceUrlPlaceholders during init; the Cn form
     * is picked when the language is "zh" or null.
     */
    public static String updateUrlCn = "https://cn.service.example/mxbrowser/update.jsp?source_type=%source_type%&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
    public static String updateUrlCom = "https://intl.service.example/mxbrowser/update.jsp?source_type=%source_type%&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";

    /**
     * init overwrites this with the chosen template after its placeholders are expanded.
     */
    public static String updateUrl = updateUrlCn;

    /**
     * Filled on the first getCloudHelpUrl call and then reused, so a later change to the
     * "cloud_help" preference is not picked up.
     */
    private static String cloudHelpUrl = null;


    public static String feedbackUrl = "http://cn.service.example/feedback/feedback.php";

    public static String bugReportUrl = "http://cn.service.example/bugcollect/bugreport.php";

    public static String filesDirPath = "";

    /**
     * Created on the first getInstance call; the static fields are shared whether or not this
     * object exists.
     */
    private static AppConfig instance = null;
    public boolean primaryFlag = false;
    public boolean secondaryFlag = false;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Null until init; isDetached reports exactly this state.
     */
    private Context context = null;
    public static String tabletApkUrl = "https://mobile.service.example//download/browser/2821/mxbrowser_tablet_8266.apk";
    /**
     * init replaces the default with the device_type string resource, and isTablet10 compares
     * against that value.
     */
    public static String sourceType = "phone";
    /**
     * Relative until init prepends the app files directory in place, giving "<filesDir>/banners/".
     */
    public static String bannersPath = "/banners/";
    public static String voteUrl = "http://cn.service.example/mxbrowser/vote.php?imei=%imei%";
    public static String voteStatusUrl = "http://cn.service.example/mxbrowser/vote.php?imei=%imei%&status=%status%";
    /**
     * Default external-storage paths; init either sets them again and creates them, or points some
     * of them at internal storage.
     */
    public static String dataDir = "/sdcard/MxBrowser/Data/";
    public static String skinDir = dataDir + "Skin/";
    public static String downloadsDir = "/sdcard/MxBrowser/Downloads/";
    public static String tempDir = "/sdcard/MxBrowser/Temp/";
    public static String statisticDir = dataDir + "Statistic/";
    // crawler dir
    public static String crawlerDir = dataDir + "Crawler/";
    // statisticsUi dir
    public static String statisticsUiDir = dataDir + "StatisticsUi/";
    /**
     * Built once at class load from the default tempDir, and init does not recompute it.
     */
    public static String iconCachePath = tempDir + ".nomedia/";
    public static String diySkinDir = "/sdcard/MxBrowser/diySKin/.nomedia/";
    // cloud disk dir
    public static String cloudDir = "/sdcard/MxBrowser/.Cloud/";
    // cloud tabs dir
    public static String tabsDir = cloudDir + "tabs/";
    /**
     * 用于存储云文件
     **/
    public static String cloudFileDir = downloadsDir + "cloudFile/";
    /**
     * 用于存储云盘的文件
     **/
    public static String cloudDiskDir = cloudDir + "disk/";

    /**
     * Case-sensitive exact match, so "Tablet10" gives false.
     */
    public static boolean isTablet10() {
        return sourceType.equals("tablet10");
    }

    /**
     * 初始化
     */
    public final void init(Context ctx) {
        // Must be stored first, because every lookup below goes through this Context.
        this.context = ctx;

        try {
            // A saved value that is missing, blank or equal to "maxthon" (the fallback
            // getChannelMeta returns on failure) is read again from the manifest and saved with a
            // synchronous commit; otherwise the saved value wins over the manifest.
            String prefChannelId = PreferenceManager.getDefaultSharedPreferences(context).getString("channelId", "");

            if (prefChannelId == null || prefChannelId.trim().equals("") || prefChannelId.trim().equals("maxthon")) {
                prefChannelId = getChannelMeta("channelId");
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("channelId", prefChannelId).commit();
            }
            
            channelId = prefChannelId;
            
            // Runs through the same prefix stripping, so manifest value "max42" becomes "42".
            secondaryChannelId = getChannelMeta("_channelid");
            releaseDate = getMetaDataString("releaseDate");
            revision = getRevision();
            versionName = getAppVersionName(context);
            // When the telephony ID is null, the Wi-Fi MAC without colons is used instead, or "0"
            // if reading the MAC throws.
            deviceId = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            if (deviceId == null) {
                deviceId = getMacAddress();
            }
            versionCode = getVersionCode();
            packageName = context.getPackageName();
            filesDirPath = context.getFilesDir().getAbsolutePath();
            language = getLanguage2();
            country = getCountry();
            sourceType = context.getString(R.string.device_type);
            
            // Only a "zh" language or a null one selects the Cn template; "zh" with any country
            // code also matches.
            if (language == null || language.equals("zh")) {
                updateUrl = updateUrlCn;
            } else {
                updateUrl = updateUrlCom;
            }
            updateUrl = replaceUrlPlaceholders(updateUrl);
            // The vote URLs are rewritten in place, so their %imei% token is gone after the first
            // init.
            voteUrl = voteUrl.replaceAll("%imei%", deviceId);
            voteStatusUrl = voteStatusUrl.replaceAll("%imei%", deviceId);

            String configUrl = "config_url=" + updateUrl + ",";
            configUrl += "trace_url=" + bugReportUrl;
            // Appends to the current value, so the result depends on bannersPath still holding its
            // relative default.
            bannersPath = this.context.getFilesDir().getAbsolutePath()
                    + bannersPath;
            ensureDirectory(bannersPath);
            // "mounted" is the external storage state string for readable and writable media; in
            // that case the fixed /sdcard paths are set again, created, and given .nomedia
            // subfolders that media scanners skip.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                dataDir = "/sdcard/MxBrowser/Data/";
                ensureDirectory(dataDir);
                downloadsDir = "/sdcard/MxBrowser/Downloads/";
                ensureDirectory(downloadsDir);
                tempDir = "/sdcard/MxBrowser/Temp/";
                ensureDirectory(tempDir);
                skinDir = dataDir + "Skin/";
                ensureDirectory(skinDir);
                statisticDir = dataDir + "Statistic/";
                ensureDirectory(statisticDir);
                statisticsUiDir = dataDir + "StatisticsUi/";
                ensureDirectory(statisticsUiDir);
                crawlerDir = dataDir + "Crawler/";
                ensureDirectory(crawlerDir);
                ensureDirectory(dataDir + "Skin/.nomedia/");
                ensureDirectory(tempDir + ".nomedia/");
                ensureDirectory(diySkinDir);
                ensureDirectory(cloudDir);

            } else {
                // Without mounted storage, data, downloads and temp use app-private and system
                // cache locations. getDir creates its folder, and the other three paths are built
                // by hand under /data/data/<package>.
                dataDir = this.context.getDir("data", 0).getAbsolutePath();
                downloadsDir = Environment.getDownloadCacheDirectory().getAbsolutePath();
                tempDir = this.context.getCacheDir().getAbsolutePath();
                skinDir = "/data/data/" + this.context.getPackageName() + "/files/Skin/";
                ensureDirectory(skinDir);
                statisticDir = "/data/data/" + this.context.getPackageName() + "/Data/Statistic/";
                ensureDirectory(statisticDir);
                statisticsUiDir = "/data/data/" + this.context.getPackageName() + "/Data/StatisticsUi/";
                ensureDirectory(statisticsUiDir);
                crawlerDir = "/data/data/" + this.context.getPackageName() + "/Data/Crawler/";
                ensureDirectory(crawlerDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isDetached() {
        return context == null;
    }

    /**
     * Dereferences context, so it needs init to have run.
     */
    public final SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * mkdirs also creates missing parents, and its boolean result is ignored, so a failed creation
     * goes unreported.
     */
    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns "" only when the package lookup fails; a key that is absent from the meta-data
     * bundle yields null.
     */
    private String getMetaDataString(String name) {
        String value = "";
        try {
            value = readMetaData(name);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取语言
     *
     * @return 语言
     */
    public final String getLanguage2() {
        // Uses the resources' configuration locale, which can differ from getSystemLanguage's
        // Locale.getDefault().
        String language = context.getResources().getConfiguration().locale
                .getLanguage();
        return language;
    }

    /**
     * 获取国家信息
     *
     * @return 国家
     */
    public final String getCountry() {
        String country = context.getResources().getConfiguration().locale
                .getCountry();
        return country;
    }

    /**
     * Strips a leading "max", so "max360" becomes "360" while "baidu" is left unchanged; when the
     * package cannot be found it returns "maxthon", which init treats as "not yet resolved".
     */
    private String getChannelMeta(String name) {
        String value = "";
        try {
            value = readMetaData(name);
            if (value != null && value.startsWith("max")) {
                value = value.substring(3);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            value = "maxthon";
        }
        return value;
    }

    /**
     * A package without any meta-data leaves the bundle null, and the resulting exception is not a
     * NameNotFoundException, so it passes this method's callers' catch and reaches init's catch.
     */
    private String readMetaData(String name) throws NameNotFoundException {
        PackageManager pkgManager = context.getPackageManager();
        ApplicationInfo appInfo = pkgManager.getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = appInfo.metaData;
        String data = bundle.getString(name);
        return data;
    }

    /**
     * Bundle.getInt gives 0 for a missing key, and the broad catch also covers a null meta-data
     * bundle.
     */
    private int getRevision() {
        int revision = 0;
        try {
            PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            revision = bundle.getInt("revision");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return revision;
    }

    /**
     * Any failure, including a null context, is caught and the method returns 0.
     */
    private int getVersionCode() {
        int vc = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            vc = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vc;
    }

    /**
     * 获取版本名称
     *
     * @return 版本名称
     */
    public final String getVersionName() {
        return getAppVersionName(context);
    }

    /**
     * Starts at "1.0" so that a failed lookup still returns a version string; a successful lookup
     * returns the package's versionName as is.
     */
    public static String getAppVersionName(Context context) {
        String version = "1.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取系统语言
     *
     * @return 语言
     */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * 获取当前网络的附加信息
     *
     * @return 附加信息，无网络时为null
     */
    public final String getNetworkExtraInfo() {
        // Returns null when there is no active network, and otherwise whatever extra info the
        // network reports, which may itself be null.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        return (ni != null) ? ni.getExtraInfo() : null;
    }

    /**
     * 判断网络是否可用
     *
     * @return 是否可用
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // Requires an active network that also reports itself available; connectivity alone is not
        // checked.
        return ni != null && ni.isAvailable();
    }

    /**
     * 获取设备GUID
     *
     * @return 设备GUID
     */
    public final String getDeviceGuid() {
        // Returns deviceId when it is non-empty. Otherwise it reuses a saved random UUID, or
        // generates one and commits it, so the value stays stable across calls and restarts.
        String deviceGuid = "";
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            deviceGuid = prefs.getString("DEVICE_GUID", null);
            if (TextUtils.isEmpty(deviceGuid)) {
                deviceGuid = UUID.randomUUID().toString();
                prefs.edit().putString("DEVICE_GUID", deviceGuid).commit();
            }
        } else {
            deviceGuid = deviceId;
        }
        return deviceGuid;
    }

    /**
     * Each token is replaced with a regex replaceAll; % is not a regex metacharacter, so the
     * tokens match literally. The last step turns any "=%word%" still left into a full-width "＝",
     * so "x=%foo%" becomes "x＝".
     */
    public static String replaceUrlPlaceholders(String url) {
        url = url.replaceAll("%source_type%", sourceType);
        url = url.replaceAll("%channelid%", channelId);
        url = url.replaceAll("%revision%", revision + "");
        url = url.replaceAll("%version_code%", versionCode + "");
        url = url.replaceAll("%language%", language + "");
        url = url.replaceAll("%country%", country);
        url = url.replaceAll("%devices%", manufacturer);
        url = url.replaceAll("%imei%", deviceId);
        url = url.replaceAll("%lan%", language);
        url = url.replaceAll("=%[\\w]+%", "＝");
        return url;
    }

    /**
     * Returns "0" if getConnectionInfo gives null or the MAC is null, because the resulting
     * exception is caught.
     */
    private String getMacAddress() {
        String macAddress = "0";
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        try {
            macAddress = wifiInfo.getMacAddress().replace(":", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }


    /**
     * These three builders differ only in the action parameter, and each reads deviceId and
     * language exactly as init left them.
     */
    public static String getFeedbackUrl() {
        return feedbackUrl + "?deviceid=" + deviceId + "&lang=" + language;
    }

    public static String getCheckUrl() {
        return feedbackUrl + "?deviceid=" + deviceId + "&action=check&lang=" + language;
    }

    public static String getGetUrl() {
        return feedbackUrl + "?deviceid=" + deviceId + "&action=get&lang=" + language;
    }

    /**
     * The default depends on whether the JVM default language contains "zh", and is used only when
     * "cloud_help" has not been saved.
     */
    public final String getCloudHelpUrl() {
        if (cloudHelpUrl == null) {
            cloudHelpUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "cloud_help",
                    Locale.getDefault().getLanguage().contains("zh") ?
                            "http://cn.service.example/helpcenter/help/" : "http://intl.service.example/helpcenter/help/");
        }
        return cloudHelpUrl;
    }

    public final String getHomeUrl() {
        return normalizeUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("default_homepage_setting", "mx://home"));
    }

    /**
     * Not cached, so every call reads the "help" preference again; the same "zh" check picks the
     * default.
     */
    public final String getHelpUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("help",
                Locale.getDefault().getLanguage().contains("zh") ?
                        "http://wap.vendor.example/event/ipad%20help/help.html" : "http://wap.vendor.example/event/ipad%20help/help-en.html");
    }

    /**
     * 为缺少协议前缀的地址补全http://，空地址返回主页
     *
     * @param url 原始地址
     * @return 处理之后的url
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "mx://home";
        } else if (!url.startsWith("http://")
                && !url.startsWith("mx://")
                && !url.startsWith("https://")
                && !url.startsWith("ftp://")
                && !url.startsWith("mms://")
                && !url.startsWith("stp://")
                && !url.startsWith("about:")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * create_nav流程html保存地址
     */
    public final String getCreateNavPath() {
        // Built from a fixed /data/data/<package>/files prefix rather than from getFilesDir.
        String path = "/data/data/" + context.getPackageName() + "/files/create_web_nav.html";
        return path;
    }

    /**
     * load_nav流程html保存地址
     */
    public final String getLoadNavPath() {
        String path = "/data/data/" + context.getPackageName() + "/files/load_web_nav.html";
        return path;
    }

    /**
     * new_nav流程html保存地址
     */
    public final String getNewNavPath() {
        String path = "/data/data/" + context.getPackageName() + "/files/newnavigation.html";
        return path;
    }

    /**
     * 获取当前用户的云文件存储路径
     */
    public static String getCloudPath() {
        // Appends the current user ID straight after cloudDir's trailing slash, then creates the
        // folder, so user "42" gives "<cloudDir>42".
        String path = cloudDir;
        AccountManager.getInstance();
        path = path + AccountManager.getCurrentUserId();
        getInstance();
        ensureDirectory(path);
        return path;
    }
}
