/*
 * Process-wide configuration, held mostly in static fields. init, given a Context and an app
 * identifier, fills in the version, package, files directory, device id, language, country and
 * locale. Other classes read these statics directly, so init has to run before them.
 * getDeviceToken turns the device identifier into the token sent with account requests.
 */
package com.mx.melberio;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mx.bratania.DeviceInfo;
import com.mx.bratania.PasswordChecker;

/**
 * 应用的一些配置,常量池类
 */


public final class AppConfig {
	public static String appId = "mxa";
	public static String appVersion;
	public static String appName;
	public static String locale = "";
	public static final String deviceModel = Build.MODEL;
	public static final String osRelease = Build.VERSION.RELEASE;
	public static final int deviceType = DeviceInfo.getSdkVersion();

	//系统版本
	public static final String osVersion = Build.VERSION.RELEASE;
	//设备生产商
	public static final String deviceKey = DeviceInfo.getManufacturer();
	public static int versionCode = 0;
	public static String deviceId;

	public static String packageName;

	public static String bugReportUrl = "http://reports.example/bugcollect/bugreport.php";
	public static String filesDirPath = "";

	// 静态变量、单例
	private static AppConfig instance = null;
	private Context context = null;

  	// 接口
	public final static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/**
	 * Writes the static appId through the instance. For example, a language of eng and a country
	 * of US give the locale eng_US.
	 */
	public final void init(Context context, String appIdentifier) {
		this.context = context;
		this.appId = appIdentifier;
		appName = appIdentifier;
		appVersion = DeviceInfo.getVersionName(this.context);
		deviceId = getDeviceIdentifier();
		versionCode = DeviceInfo.getVersionCode(this.context);
		packageName = this.context.getPackageName();
		filesDirPath = this.context.getFilesDir().getAbsolutePath();
		
		language = DeviceInfo.getLanguage3(this.context);
		country = DeviceInfo.getCountry2(this.context);
		locale = language + "_" + country;
	}

	public final String getLocale() {
		return locale;
	}

	public final String getDeviceId() {
		return deviceId;
	}
	
	public static String language;
	public static String country;
	
	public final Context getContext() {
		return context;
	}

	/**
	 * Returns the same value init stores in language, read again from the stored context.
	 */
	public final String getChannel() {
		return DeviceInfo.getLanguage3(context);
	}

	/** 获取客户端令牌 */
	public final String getDeviceToken() {
		// The token is md5Hex of the identifier, followed by Integer.toHexString(30200), which is
		// 75f8, and then 0000.
		final String deviceId = getDeviceIdentifier();
		String token = PasswordChecker.md5Hex((TextUtils.isEmpty(deviceId) ? getDeviceIdentifier()
				: deviceId).getBytes());

		token += Integer.toHexString(30200);
		token += "0000";

		return token;
	}
	
	/**
	 * 获取设备唯一标识
	 */
	private String getDeviceIdentifier() {
		String identifier = null;
		// Prefers the telephony device id. A null id falls back to the Wi-Fi MAC, so the result is
		// never null.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		identifier = tm.getDeviceId();

		if(identifier == null) {
			identifier = getMacAddress();
		}
		
		return identifier;
	}

    private String getMacAddress(){               
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);             
        WifiInfo info = wifi.getConnectionInfo();
		// Stays 0 when reading or stripping the MAC throws, for example when getMacAddress returns
		// null. Otherwise colons are removed, so aa:bb becomes aabb.
		String macAddress = "0";
		try{
			macAddress = info.getMacAddress().replace(":", "");
		}catch(Exception e){
			e.printStackTrace();
		}

        return macAddress;        
    }    
}
