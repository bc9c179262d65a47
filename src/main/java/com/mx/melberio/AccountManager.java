/*
 * Keeps the browser's signed-in account state in a singleton: the current user, a list of saved
 * users and per-region server URLs. init2 must run first, because it sets the context and storage
 * paths and loads saved users. The login methods then validate input, pick a region from the saved
 * list and start a LoginAsyncTask. The static requestLogin and requestSnsLogin post credentials
 * and fill session and pendingUser; queryUserInfo completes pendingUser, and notifyStatusChanged
 * or notifyUserChanged promotes it to currentUser and persists it. Saved users and the auto-login
 * user live in SharedPreferences as JSON behind a version digit, Base64, reversal and a quarter
 * permutation.
 */
package com.mx.melberio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mx.bratania.AesCipher;
import com.mx.calnovan.Base64Util;
import com.mx.bratania.HttpConnectionFactory;
import com.mx.bratania.HttpPoster;
import com.mx.calnovan.Logger;
import com.mx.bratania.NetworkUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {
	/**
	 * Endpoint URLs rebuilt by updateRegionUrls from serverUrl; they stay null until init2 or a
	 * login calls it.
	 */
	private static String loginUrl;
	private static String queryUrl;
	private static String uploadAvatarUrl;
	private static String modifyAvatarUrl;
	private static String onlineSetUrl;
	private static String bookmarkSyncUrl;
	/**
	 * Set only inside requestSnsLogin, always from the app locale's region rather than a saved
	 * user's domain.
	 */
	private static String snsLoginUrl;
	/** the account servers: %host% and %region% are filled in per service and region */
	public static String serverUrl = "https://%host%.vendor-%region%.example";
	
	/**
	 * Derived from the package name in init2; avatarDir is its "avatar/" subdirectory, and both
	 * are null until then.
	 */
	private static String userDir;
	private static String avatarDir;
	/**
	 * When true, autoLogin keeps the existing currentUser instead of reloading the stored
	 * auto-login user.
	 */
	private boolean dbNameSet = false;

	/**
	 * Database used by the anonymous user; init2 may replace it, and dbPrefix below, when given
	 * non-null values.
	 */
	private static String defaultDbName = "mxbrowser_default.db";
	/**
	 * Per-user database names are dbPrefix + "USER" + userId + ".db"; with this default, user id
	 * "42" gives "mxbrowser_USER42.db".
	 */
	private static String dbPrefix = "mxbrowser_"; 
	
	/**
	 * Saved accounts: filled by loadUsers, extended by queryUserInfo, written by saveUsers, and
	 * searched by account for region and password.
	 */
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	/**
	 * When true, notifyUserChanged neither promotes nor saves; loginWithAccount resets it to false
	 * on every call.
	 */
	static boolean saveSuppressed = false;
	/**
	 * Becomes true only on a successful notifyStatusChanged and false again in logout.
	 */
	static boolean loggedIn = false;
	
	// current user
	static UserInfo currentUser = new UserInfo("", "anonymous", "", defaultDbName, "","","","","","","","","","","","","");
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AccountManager instance = null;
	
	/**
	 * accountListener receives status callbacks, resultListener receives the numeric result codes.
	 */
	AccountListener accountListener;
	private ResultListener resultListener;	
	
    /**
     * session holds the result, key, user id and region of the latest login reply. pendingUser is
     * the user built from a successful reply until notifyStatusChanged or notifyUserChanged makes
     * it current.
     */
    static LoginSession session = null;
    static UserInfo pendingUser = null;
	
	/**
	 * Last task started by a login method; cancelLogin cancels this one.
	 */
	private AsyncTask loginTask;
    /**
     * Created by queryUserInfo and used by scheduleReport, so a report can only be scheduled after
     * a user query has run.
     */
    private Timer timer;
	private StatusTask statusTask;
	private OnlineStatus reportTask;
	
	private Context context;
	
	private AccountManager() {
		// Binds a fresh LoginSession to this manager; this happens once, through getInstance.
		session = new LoginSession(this, (byte) 0);
	}
	
	/**
	 * Null prefix or dbName keep the current defaults. The order matters: userDir and the context
	 * must be set before loadUsers, and updateRegionUrls(null) then picks a region from the app
	 * locale.
	 */
	public void init2(Context context, String dbName, String prefix, String appName) {
		this.context = context;

		if(prefix != null) {
			dbPrefix = prefix;
		}
		if(dbName != null) {
			defaultDbName = dbName;
			dbNameSet = true;
		}
		else {
			dbNameSet = false;
		}
		// Creates the cookie sync instance before the cookie calls here and in logout and
		// notifyStatusChanged.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeExpiredCookie();
		
		AppConfig.getInstance().init(context, appName);
		
        SyncScheduler.getInstance().setContext(this.context);
		
		AccountManager2 manager = AccountManager2.getInstance();
		manager.init(context);
		
		// The existence checks in loadUsers and loadAutoLoginUser test files under this path,
		// while the reads go through openFileInput.
		userDir = "/data/data/" + context.getPackageName() + "/files/";
		avatarDir = userDir + "avatar/";
		loadUsers();
		updateRegionUrls(null);
	}
	
	/**
	 * Both fields take the same object, so setAccountListener routes results and status to one
	 * listener; a later setResultListener redirects only the results.
	 */
	public void setAccountListener(AccountListener listener) {
		accountListener = listener;
		resultListener = listener;
	}
	
	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}	
	
	public static AccountManager getInstance() {
		if(instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}
	
	private static void updateRegionUrls(String regionDomain) {
		// With no region given, the region comes from the locale: "cn" when it contains "zh",
		// otherwise "com".
		if(regionDomain == null) {
			AppConfig.getInstance();
			if (AppConfig.locale.contains("zh")) {
				regionDomain = "cn";
			} else {
				regionDomain = "com";
			}
		}
		// For example, region "com" fills host "login-u" and region "com" into serverUrl and
		// appends "/v2/login"; the bookmark sync URL gets no path.
		loginUrl 			= serverUrl.replace("%host%", "login-u").replace("%region%", regionDomain) + "/v2/login";
		queryUrl 			= serverUrl.replace("%host%", "profile.user").replace("%region%", regionDomain) + "/mx3/query";
		uploadAvatarUrl 	= serverUrl.replace("%host%", "profile-api.user").replace("%region%", regionDomain) + "/uploadavatar";
		modifyAvatarUrl 	= serverUrl.replace("%host%", "profile-api.user").replace("%region%", regionDomain) + "/modify";
		onlineSetUrl	 	= serverUrl.replace("%host%", "online.user").replace("%region%", regionDomain) + "/set";
		bookmarkSyncUrl 	= serverUrl.replace("%host%", "bookmark.sync").replace("%region%", regionDomain);		
	}
	
	
	public static UserInfo getCurrentUser() {
		return currentUser;
	}

	public static String getAvatarDir() {
		return avatarDir;
	}
	
	public static String getBookmarkSyncUrl() {
		return bookmarkSyncUrl;
	}
	
	/**
	 * Codes used in this file include 10 (empty account), 11 (empty password), 12 (both empty), 15
	 * (no network) and 61 (missing SNS fields).
	 */
	void notifyResult(int result) {
		if(resultListener != null) {
			resultListener.onResult(result);
		}
	}
	
	/**
	 * Forwards to onStatusChanged, while notifyUserDone below forwards to onStatusDone.
	 */
	void notifyStatusDone(int result) {
		if(accountListener != null) {
			accountListener.onStatusChanged(result);
		}
	}
	
	void notifyUserDone(int result) {
		if(accountListener != null) {
			accountListener.onStatusDone(result);
		}
	}
	

	private AsyncTask createLoginTask() {
		return new LoginAsyncTask(this);
	}
	
	
	/**
	 * params are SNS id, SNS type and SNS key, then an optional account and an optional nickname,
	 * the order requestSnsLogin reads. init2 must have run first, or this throws
	 * IllegalStateException.
	 */
	public void loginBySns(String... params) {
		if(context == null) {
			throw new IllegalStateException("you must call init() method first, before you call this method!");
		}
		// check network connection status
		if(!NetworkUtil.isNetworkAvailable(context)) {
			notifyResult(15);
			return;
		}
		// Any of the first three fields missing or empty reports 61 without starting a task.
		if(params.length<3 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])
				|| TextUtils.isEmpty(params[2])) {
			notifyResult(61);
			return;
		}
		String regionDomain = null;
		// The saved region is looked up only when at least five params are given and params[3] is
		// non-empty; otherwise the URLs stay as the last call left them.
		if(params.length > 4 && !TextUtils.isEmpty(params[3])) {
			regionDomain = findRegionByAccount(params[3]);
			if(regionDomain != null) {
				Logger.i("MxAccount", "该用户所在域为:" + regionDomain);
				updateRegionUrls(regionDomain);
			}
			else {
				Logger.i("MxAccount", "没有找到该用户所在域");
				updateRegionUrls(null);
			}
		}
		loginTask = createLoginTask();
		if(loginTask != null) {
			loginTask.execute(params);
		}
	}
	
	/**
	 * Reports a validation code straight to the result listener, or checks the network, selects
	 * the region from the saved user list and starts the login task with account and password.
	 */
	public void loginWithAccount(String account, String pwd) {
		if(context == null) {
			throw new IllegalStateException("you must call init() method first, before you call this method!");
		}
		int ret;
		
		// Cleared on every call, so the user this login produces is saved unless something sets
		// the flag again.
		saveSuppressed = false;
		if(TextUtils.isEmpty(account) && TextUtils.isEmpty(pwd)) {
			ret = 12;
		}
		else if(TextUtils.isEmpty(account)) {
			ret = 10;
		}
		else {
			Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); 
			Matcher m = p.matcher(account); 
			m.find();
			
			if(TextUtils.isEmpty(pwd)) {
				ret = 11;
			}
			else {
				// start to login
				ret = 14;
			}
		}		
		// Only code 14 continues to the network check and login; every other code is reported at
		// once.
		if(ret != 14) {
			notifyResult(ret);
		}
		else {
			// check network connection status
			if(!NetworkUtil.isNetworkAvailable(context)) {
				notifyResult(15);
				return;
			}
			// An account found in the saved list switches the URLs to its stored domain; an
			// unknown account falls back to the locale region.
			String regionDomain = findRegionByAccount(account);
			if(regionDomain != null) {
				Logger.i("MxAccount", "该用户所在域为:" + regionDomain);
				updateRegionUrls(regionDomain);
				
			}
			else {
				Logger.i("MxAccount", "没有找到该用户所在域");
				updateRegionUrls(null);
			}						
			loginTask = createLoginTask();
			if(loginTask != null) {
				loginTask.execute(account, pwd);
			}
		}
	}
	
	/**
	 * Does nothing for the anonymous user. Otherwise it signs in again with the stored password,
	 * or with the SNS fields when snsId is non-empty.
	 */
	public void autoLogin() {
		if(!dbNameSet) {
			currentUser = loadAutoLoginUser();
		}
		// user and currentUser are the same object here, so the database rename below also applies
		// to user.
		UserInfo user = currentUser;
		Logger.d("MxAccount", "autoLogin sOnlineUser = " + currentUser.account + " user = " + user.account);
		if(!isAnonymous(user)) {
			if(!TextUtils.isEmpty(currentUser.dbName)) {
				// A stored database name without the current prefix is rebuilt from the user id,
				// e.g. "old.db" for id "7" becomes "mxbrowser_USER7.db".
				if(!currentUser.dbName.startsWith(dbPrefix)) {
					currentUser.dbName = dbPrefix + "USER" + currentUser.userId + ".db";
				}
			}
			Logger.d("MxAccount", "autoLogin sOnlineUser = " + currentUser.account);			
			if(TextUtils.isEmpty(user.snsId)) {
				// 普通账号登录
				loginWithAccount(user.account, user.password);
			}
			else {
				// SNS账号登录
				loginBySns(user.snsId, user.snsType, user.snsKey, user.account);
			}
		}
	}
	
	public String getUserDbName() {
		// Replaces currentUser with the stored auto-login user as a side effect; the returned name
		// reflects any prefix rewrite, since user and currentUser are the same object.
		UserInfo user = loadAutoLoginUser();
		currentUser = user;
		if(!user.dbName.startsWith(dbPrefix)) {
			currentUser.dbName = dbPrefix + "USER" + currentUser.userId + ".db";
		}
		return user.dbName;
	}
	
	public void logout() {
		// Broadcasts before currentUser is replaced, so the broadcast's "userid" extra still
		// carries the outgoing user's id.
		sendDbChangeBroadcast(anonymousUser().dbName);
		currentUser = anonymousUser();
		session.clear();
		loggedIn = false;

		// A negative max-age expires the auth cookie on both regional domains, and
		// removeExpiredCookie below then drops it.
		CookieManager.getInstance().setCookie("http://vendor-cn.example", "MAXAUTH=; domain=.vendor-cn.example;max-age=-31104000");
		CookieManager.getInstance().setCookie("http://vendor-com.example", "MAXAUTH=; domain=.vendor-com.example;max-age=-31104000");
		// 对于cookieJar里面已经过期的cookie进行删除
		CookieManager.getInstance().removeExpiredCookie();
		// Storing the anonymous user as the auto-login entry makes the next autoLogin do nothing.
		saveAutoLogin(anonymousUser());
		if(statusTask != null) {
			OnlineStatus.reset();
			SyncScheduler.getInstance().unregister(statusTask);
		}
		if (null != reportTask)
			reportTask.cancel();
	}
	
	/**
	 * 将旧的users.dat迁移到SharedPreferences，然后读取已保存的用户列表。
	 */
	private boolean loadUsers() {
		// A non-empty legacy file is copied into the "user_data" preference and deleted; an empty
		// one is left in place.
		File f = new File(userDir + "users.dat");
		if(f.exists()) {
			try {
				FileInputStream fis = context.openFileInput("users.dat");
				InputStreamReader isr = new InputStreamReader(fis);
				if(fis.available() != 0){
					char[] data = new char[fis.available()];
					isr.read(data);
					isr.close();
					savePref("user_prefs", "user_data", new String(data));
					f.delete();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			String userData = readPref("user_prefs", "user_data");
			if(userData == null) {
				return false;
			}
			else {
				int version = 0;
				// The first character is the format version: a digit selects the encoded form, and
				// a non-digit such as "{" of plain JSON yields version 0, so the whole string is
				// parsed as it is.
				String permuted = userData.substring(0, 1);
				if (null == permuted) {
					return false;
				}
				try {
					version = Integer.valueOf(permuted);
				}
				catch(NumberFormatException e) {
					version = 0;
				}
				String s = userData;
				if(version != 0) {
					if(version > 0) {
						// Strips the version digit and undoes encodeData; on failure users is left
						// untouched and false is returned.
						String p = userData.substring(1, userData.length());
						try {
							s = permuteBackward(p);
						}
						catch(Throwable t) {
							f.delete();
							return false;
						}
					}
					else {
						s = null;
					}
				}
				// Each "users" element is a one-element array holding the user object, the shape
				// serializeUsers writes.
				JSONObject json = new JSONObject(s);
				JSONArray jar = json.getJSONArray("users");
				int len = jar.length();
				// Cleared only after the JSON parsed, so a reload replaces rather than duplicates
				// entries.
				users.clear();
				for (int i = 0; i < len; i++) {
					JSONArray arr = jar.getJSONArray(i);
					JSONObject jo = arr.getJSONObject(0);
				
					// parseUser reads Maxauth only when version > 1; saveUsers writes version "1",
					// so a stored maxauth is not read back.
					UserInfo userInfo = parseUser(jo, version);
					users.add(userInfo);
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static String getStoredAutoLogin(Context context) {
		// Static form for callers without an instance; returns the decoded JSON text, or null when
		// nothing is stored or decoding fails.
		String userData = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getString("auto_login", null);
		if(userData != null) {
			int version = parseVersion(userData);
			userData = decodeAutoLogin(userData, version);
		}
		return userData;
	}
	
	
	private static String decodeAutoLogin(String autoLogin, int version) {
		// Version 0 returns the text unchanged; a positive version drops the digit and undoes
		// encodeData, and a decode failure leaves null.
		String s = null;
		if(version != 0) {
			if(version > 0) {
				String p = autoLogin.substring(1, autoLogin.length());
				try {
					s = permuteBackward(p);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
		else {
			s = autoLogin;
		}
		return s;
	}
	
	private static int parseVersion(String s) {
		int version = 0;
		// Reads only the first character: "1..." gives 1, and "{..." gives 0 through the
		// NumberFormatException.
		String permuted = s.substring(0, 1);
		try {
			version = Integer.valueOf(permuted);
		}
		catch(NumberFormatException e) {
			version = 0;
		}
		return version;
	}

	private String readPref(String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
	}
	
	private static UserInfo parseUser(JSONObject jo, int version) throws JSONException {		
		// org.json's getString throws JSONException for an absent key, so any missing key aborts
		// the parse. DeviceId is the exception, falling back to "".
		UserInfo info = new UserInfo();
		String s;
		
		s = jo.getString("UserID");
		if(s != null) {
			info.userId = jo.getString("UserID");
		}
		
		s = jo.getString("Account");
		if(s != null) {
			info.account = s;
		}
		
		s = jo.getString("Password");
		if(s != null) {
			info.password = s;
		}
		
		s = jo.getString("AvatarURL");
		if(s != null) {
			info.avatarUrl = s;
		}
		
		s = jo.getString("dbname");
		if(s != null) {
			info.dbName = s;
		}
		if(version > 1) {
			s = jo.getString("Maxauth");
			if(s != null) {
				info.maxauth = s;
			}
		}
		
		s = jo.getString("Nickname");
		if(s != null) {
			info.nickname = s;
		}
		
		s = jo.getString("UpdateTime");
		if(s != null) {
			info.updateTime = s;
		}
		
		s = jo.getString("Point");
		if(s != null) {
			info.point = s;
		}
		
		s = jo.getString("Grade");
		if(s != null) {
			info.grade = s;
		}
		
		s = jo.getString("OnlineTime");
		if(s != null) {
			info.onlineTime = s;
		}
		
		try{
			s = jo.getString("DeviceId");
		}catch(JSONException e)
		{
			e.printStackTrace();
			s = "";
		}
		if(s != null) {
			info.deviceId = s;
		}
		
		s = jo.getString("HashKey");
		if(s != null) {
			info.hashKey = s;
		}
		
		// The key is spelled "Domian" here and in toJson; both must change together or stored
		// domains are lost.
		s = jo.getString("Domian");
		if(s != null) {
			info.domain = s;
		}
		
		s = jo.getString("sns_id");
		if (s != null) {
			info.snsId = s;
		}

		s = jo.getString("sns_type");
		if (s != null) {
			info.snsType = s;
		}
		
		s = jo.getString("sns_key");
		if (s != null) {
			info.snsKey = s;
		}
		
		return info;
	}
	
	static int requestSnsLogin(String deviceId, String... params) {
		// Blocking network call. Returns 61 for missing fields and -1 on any exception or
		// undecodable reply; otherwise returns the server result. On result 1 it fills session and
		// pendingUser and returns 1 only when maxauth is non-empty.
		int result = -1;
		try {
			if(3>params.length || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[2])) {
				return 61;
			}
			
			String appRegion = AppConfig.getInstance().getLocale().contains("zh") ? "cn" : "com";
			
			snsLoginUrl = serverUrl.replace("%host%", "sns.user").replace("%region%", appRegion) + "/v1/sns/login";
			
			URL url = new URL(snsLoginUrl);
			HttpURLConnection conn = new HttpConnectionFactory().open(url);
			conn.setConnectTimeout(20000);
			/* 允许Input、Output，不使用Cache */
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			/* 设置传送的method=POST */
			conn.setRequestMethod("POST");
			/* setRequestProperty */
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Sends the default locale as language-country, e.g. "en-US".
			conn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
			conn.setRequestProperty("Charset", "UTF-8");
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			/* 取得Stream，寫入請求 */
			JSONObject postContent = new JSONObject();

			postContent.put("sns_id", params[0]);
			postContent.put("sns_type", Integer.valueOf(params[1]));
			postContent.put("sns_key", params[2]);
			postContent.put("app", AppConfig.appName);
			postContent.put("ver", AppConfig.appVersion);
			postContent.put("device", deviceId);

			String locale = AppConfig.getInstance().getLocale();
			
			if (locale.contains("zh")) {
				postContent.put("product_type", "zh-cn");
			} else {
				postContent.put("product_type", "intl");
			}
			
			// A header "ENC:0" and a blank line mark the body as plain JSON, the framing
			// parseResponse reads back; the whole body is Base64-encoded and sent as the form
			// field "data".
			byte[] postBytes = ("ENC:0\r\n\r\n" + postContent.toString()).getBytes();
			
			postBytes = Base64Util.encode(postBytes);
			
			String encoded = new String(postBytes);		

			ds.write(("data=" + URLEncoder.encode(encoded)).getBytes());
			ds.flush();
			//receive start
			InputStream is = conn.getInputStream();
			StringBuffer receiveBuffer = new StringBuffer();
			int len = 0;
			// Each byte 0–255 is kept as one char and cast back below, so the raw bytes, including
			// any ciphertext, arrive unchanged.
			while ((len = is.read()) != -1) {
				receiveBuffer.append((char)len);
			}
			
			byte[] bytes = new byte[receiveBuffer.length()];
			for (int i = 0; i < receiveBuffer.length(); ++i) {
				bytes[i] = (byte)receiveBuffer.charAt(i);
			}
			
			String data = parseResponse(bytes);

			if (null == data) {
				return -1;
			}
			
			JSONObject json = new JSONObject(data);
			session.result = json.getString("result");
			if (session.result == null) {
				return -1;
			}
			// A non-numeric result throws NumberFormatException, which the catch below turns into
			// a return of -1.
			result = Integer.valueOf(session.result);
			
			if(1 == result) {
				session.key = json.getString("key");
				session.userId = json.getString("user_id");
				session.regionDomain = json.getString("region_domain");

				// update regional urls
				updateRegionUrls(session.regionDomain);
				// Both branches give a new object, so fields from an earlier login do not carry
				// over into this one.
				if(pendingUser == null) {
					pendingUser = new UserInfo();
				}
				else {
					pendingUser = anonymousUser();
				}
				if(3 < params.length && !TextUtils.isEmpty(params[3])) {
					pendingUser.account = params[3];
				}
				pendingUser.snsId = params[0];
				pendingUser.snsType = params[1];
				pendingUser.snsKey = params[2];
				// The nickname is taken only when exactly five params were passed.
				if(5 == params.length && !TextUtils.isEmpty(params[4])) {
					pendingUser.nickname = params[4];
				}
				pendingUser.userId = session.userId;
				pendingUser.dbName = dbPrefix + "USER" + pendingUser.userId + ".db";
				pendingUser.maxauth = json.getString("maxauth");
				pendingUser.domain = json.getString("region_domain");
				pendingUser.hashKey = json.getString("key");
				pendingUser.deviceId = deviceId;
				ds.close();
				// A successful reply with an empty maxauth is still treated as failure.
				result = pendingUser.maxauth.equals("") ? -1 : 1;
			}
			else {
				return result;
			}
		}
		catch(FileNotFoundException e) {
			Logger.e("MxAccount", "url=" + snsLoginUrl);
			e.printStackTrace();
		}
		catch(Exception e) {
			Logger.e("MxAccount", "url=" + snsLoginUrl);
			e.printStackTrace();
		}
		return result;
	}
	
	static int requestLogin(String account, String pwd, String deviceId) {
		// Returns -1 on any exception, including a null pwd, and otherwise the server result. On
		// result 1 it fills session and pendingUser and returns 1 only when maxauth is non-empty.
		int result = -1;
		try {
			JSONObject postContent = new JSONObject();
			// Only the lowercase hex SHA-256 of the password is sent; pendingUser.password keeps
			// the value as typed, which autoLogin later passes back to loginWithAccount.
			String password = digest(pwd.getBytes(), "SHA-256");
			
			postContent.put("account", account);
			postContent.put("password", password);
			postContent.put("app", AppConfig.appName);
			postContent.put("ver", AppConfig.appVersion);
			postContent.put("device", deviceId);

			AppConfig.getInstance();
			if (AppConfig.locale.contains("zh")) {
				postContent.put("product_type", "zh-cn");
			} else {
				postContent.put("product_type", "intl");
			}

			HttpPoster poster = new HttpPoster();
			// Unlike the SNS and query calls, this posts plain JSON with no ENC framing and parses
			// the reply directly.
			String content = poster.post(loginUrl, postContent.toString(), "application/json");

			JSONObject json = new JSONObject(content);
			session.result = json.getString("result");
			if (session.result == null) {
				return -1;
			}
			int res = Integer.valueOf(session.result);
			
			result = res;
			
			if(1 == res) {
				session.key = json.getString("key");
				session.userId = json.getString("user_id");
				session.regionDomain = json.getString("region_domain");

				// update regional urls
				updateRegionUrls(session.regionDomain);
				if(pendingUser == null) {
					pendingUser = new UserInfo();
				}
				else {
					pendingUser = anonymousUser();
				}
				pendingUser.password = pwd;
				pendingUser.account = account;
				pendingUser.userId = session.userId;
				pendingUser.dbName = dbPrefix + "USER" + pendingUser.userId + ".db";
				pendingUser.maxauth = json.getString("maxauth");
				pendingUser.domain = json.getString("region_domain");
				pendingUser.hashKey = json.getString("key");
				pendingUser.deviceId = deviceId;
				result = pendingUser.maxauth.equals("") ? -1 : 1;
			}
		} 
		catch(Exception e) {
			Logger.e("MxAccount", "url=" + loginUrl);
			e.printStackTrace();
		}
		return result;
	}
	

	private UserInfo loadAutoLoginUser() {
		// Never returns null. A missing, undecodable or unparsable entry, or one lacking userId or
		// account, yields a new anonymous user; an auto.dat file is migrated first, as in
		// loadUsers.
		File f = new File(userDir + "auto.dat");
		if(f.exists()) {
			try {
				FileInputStream fis = context.openFileInput("auto.dat");
				InputStreamReader isr = new InputStreamReader(fis);
				if(fis.available() != 0) {
					char[] data = new char[fis.available()];
					isr.read(data);
					isr.close();
					savePref("user_prefs", "auto_login", new String(data));
					f.delete();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		UserInfo user = null;
		try {
			String userData = readPref("user_prefs", "auto_login");
			if(userData == null) {
				user = anonymousUser();
			}
			else {
				int version = parseVersion(userData);
				String data = decodeAutoLogin(userData, version);
				Logger.d("MxAccount", "getAutoLoginUser version = "+version);
				if(data != null && data.length() > 0) {
					JSONObject jo = new JSONObject(data);
					
					user = parseUser(jo, version);
					if(user == null || TextUtils.isEmpty(user.userId) || TextUtils.isEmpty(user.account)) {
						user = null;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(user == null) {
			user = anonymousUser();
		}
		return user;
	}
	
	private static UserInfo anonymousUser() {
		// Returns a new object on each call, so callers may change its fields without affecting
		// others.
		UserInfo info = new UserInfo();
		info.account = "anonymous";
		info.dbName = defaultDbName;
		return info;
	}
	
	private static boolean isAnonymous(UserInfo user) {
		// Anonymity is decided only by the account text, so a user blanked by notifyStatusChanged
		// also counts as anonymous.
		return user.account.equals("anonymous");
	}
	
	public static String uploadAvatar(String filePath) {
		// Uses the current user's id and hashKey, and returns what doUploadAvatar returns.
		String userId = currentUser.userId;
		String hashKey = currentUser.hashKey;
		String appName = AppConfig.appName;
		String appVersion = String.valueOf(AppConfig.versionCode);
		String deviceId = AppConfig.getInstance().getDeviceId();
		
		return doUploadAvatar(filePath, userId, hashKey, appName, deviceId); 
	}	
	
	private static String doUploadAvatar(String filePath, String uid, String hashkey, String app, String device) {
        // Returns null when the image file cannot be read; otherwise the reply's "avatar_link", or
        // the raw reply when that field cannot be read.
        String image = HttpFormClient.readFileText(filePath);
        if (image == null)
            return null;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("app", app));
        nvps.add(new BasicNameValuePair("avatar_file", "data:image/png;base64," + image));
        nvps.add(new BasicNameValuePair("device", device));
        nvps.add(new BasicNameValuePair("hashkey", hashkey));
        nvps.add(new BasicNameValuePair("uid", uid));
        
        try {
			// If building the encrypted key fails, the form is still sent without a "key" field.
			nvps.add(new BasicNameValuePair("key", buildEncryptedKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}

        String avatar = HttpFormClient.postForm(uploadAvatarUrl, nvps);
		try {   
			JSONObject json = new JSONObject(avatar);
			avatar = json.getString("avatar_link");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return avatar;
	}
	
	
	private static String buildEncryptedKey() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		// The token holds the session user id, which must be numeric or Integer.valueOf throws,
		// with the session key, app name and device. It is AES-encrypted with the fixed key used
		// throughout this file and then Base64-encoded.
		JSONObject ok = new JSONObject();
		ok.put("user_id", Integer.valueOf(session.userId));
		ok.put("hashkey", session.key);
		ok.put("app", AppConfig.appName);
		ok.put("device", AppConfig.getInstance().getDeviceId());
		
		byte[] encrypted = AesCipher.encrypt(ok.toString(), "AES_KEY_16_BYTES");
		
		encrypted = Base64Util.encode(encrypted);
		
		return new String(encrypted);
	}
	
	public static String updateAvatarLink(String link) {
		// Returns the reply's "code" field, or the raw reply when that field cannot be read.
		String userId = currentUser.userId;
		String hashKey = currentUser.hashKey;
		String appName = AppConfig.appName;
		String appVersion = String.valueOf(AppConfig.versionCode);
		String deviceId = AppConfig.getInstance().getDeviceId();
		
		return doUpdateAvatar(link, userId, hashKey, appName, deviceId); 
	}
	
	private static String doUpdateAvatar(String link, String uid, String hashkey, String app, String device) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("app", app));
        nvps.add(new BasicNameValuePair("device", device));
        nvps.add(new BasicNameValuePair("hashkey", hashkey));
        nvps.add(new BasicNameValuePair("uid", uid));
        
        try {
			nvps.add(new BasicNameValuePair("key", buildEncryptedKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}        
        
        nvps.add(new BasicNameValuePair("avatar_link", link));

        String modifyAvator = HttpFormClient.postForm(modifyAvatarUrl, nvps);
        Logger.e("MxAccount", "modifyAvator=" + modifyAvator + ",id=" + uid);
		try {   
			JSONObject json = new JSONObject(modifyAvator);
			modifyAvator = json.getString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modifyAvator;
	}
	
	public static boolean isCurrentUserAnonymous() {
		return isAnonymous(currentUser);
	}
	
	public static int downloadAvatar(String url) {

		try {
			if (url != null && url.length() > 0) {
	    		URL downUrl = new URL(url);
	    		URLConnection conn = downUrl.openConnection();
				conn.connect();

				InputStream inputStream = conn.getInputStream();
				Bitmap bit = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				if (bit == null)
					return 23;

				try {
					File dir = new File(avatarDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String suffix = ".png";
					try {
						// The format follows the current avatarUrl's extension: "a.jpeg" gives
						// ".jpeg" and JPEG output, while a URL without a dot makes substring throw
						// and keeps ".png".
						suffix = currentUser.avatarUrl.substring(currentUser.avatarUrl.lastIndexOf("."), currentUser.avatarUrl.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
					String avatarPaht = currentUser.getAvatarPath();
					com.mx.calnovan.Logger.i("avatarPaht", avatarPaht);
					File destFile = new File(avatarPaht);
					// Any old file is deleted first so the new image fully replaces it at the path
					// getAvatarPath gives.
					if (destFile.exists()) {
						destFile.delete();
					}
					destFile.createNewFile();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(destFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (suffix.equals(".jpg") || suffix.equals(".jpeg")) {
						bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} else {
						bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}
					try {
						fos.flush();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					return 22;
				} catch (Exception e) {
					e.printStackTrace();
					return 22;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 23;
		}
		return 23;
	}
	
    private static String digest(byte[] content, String algorithm) {
        // Null or empty algorithm means MD5, and an unknown one returns null. Each byte becomes
        // two lowercase hex digits, with 0x0A written as "0a".
        try {
            String result = null;
			MessageDigest digest = MessageDigest.getInstance((algorithm == null || algorithm.equals("")) ? "MD5" : algorithm);
			digest.update(content);
			byte[] output = digest.digest();
			result = "";
			for (int i = 0; i < output.length; ++i) {
				String hex = Integer.toHexString(output[i] & 0xFF);
				if (hex.length() == 1) {
					result += "0";
				}
				result += hex;
			}
			return result;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    final void saveUsers() {
		// Writes version "1" followed by encodeData's output, the form loadUsers decodes with
		// permuteBackward.
		String data = serializeUsers();
		savePref("user_prefs", "user_data", "1" + encodeData(data));
    }
    
    private void savePref(String name, String key, String value) {
    	context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
    
	private String serializeUsers() {
		// Returns null when a JSON error occurs.
		String result = null;
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			for (int i = 0; i < users.size(); ++i) {
				JSONArray temp = new JSONArray();
				temp.put(toJson(users.get(i)));
				array.put(temp);
			}
			json.put("users", array);
			
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();		
		}
		return result;
	}
	
	private static String encodeData(String data) {
		// Encoding is Base64, then reversal, then permuteForward; permuteBackward undoes these in
		// the opposite order.
		data = new String(Base64Util.encode(data.getBytes()));
		StringBuffer result = new StringBuffer(data);
		return permuteForward(new String(result.reverse()));
	}
    /**
	 * 拼凑字符串 排列方法
	 */
	private static String permuteForward(String str) {

		// Splits the length into four equal blocks plus a tail of length % 4 and emits blocks 2,
		// 3, 1, 0 followed by the tail. "abcdefghij" gives "efghcdabij"; strings shorter than four
		// characters come back unchanged.
		String result = "";

		int permuteSeq[] = { 2, 3, 1, 0 };
		int quarter = str.length() / 4;
		int rest = str.length() % 4;
		String str4 = str.substring(0, str.length() - rest);
		String last = str.substring(str.length() - rest, str.length());
		for (int i = 0; i < 4; i++) {
			result = result + str4.substring(permuteSeq[i] * quarter, (permuteSeq[i] + 1) * quarter);
		}
		result = result + last;

		return result;

	}
	
    /**
	 * 拼凑字符串 排列方法（permuteForward的逆操作）
	 */
	private static String permuteBackward(String str) {

		// Order {3, 2, 0, 1} inverts {2, 3, 1, 0}: "efghcdabij" goes back to "abcdefghij" before
		// the reversal and Base64 decoding.
		String result = "";

		int permuteSeq[] = { 3, 2, 0, 1 };
		int quarter = str.length() / 4;
		int rest = str.length() % 4;
		String str4 = str.substring(0, str.length() - rest);
		String last = str.substring(str.length() - rest, str.length());
		for (int i = 0; i < 4; i++) {
			result = result + str4.substring(permuteSeq[i] * quarter, (permuteSeq[i] + 1) * quarter);
		}
		result = result + last;
		StringBuffer temp = new StringBuffer(result);
		temp = new StringBuffer(new String(Base64Util.decode(new String(temp.reverse()))));
		return temp.toString();

	}
	
    
    private static JSONObject toJson(UserInfo info) throws JSONException {
    	// Keys must match parseUser. org.json's put with a null value leaves the key out, and
    	// parseUser then fails on that key.
    	JSONObject json = new JSONObject();
    	json.put("UserID", info.userId);
    	json.put("Account", info.account);
    	json.put("Password", info.password);
    	json.put("AvatarURL", info.avatarUrl);
    	json.put("dbname", info.dbName);
    	json.put("Maxauth", info.maxauth);
    	json.put("UpdateTime", info.updateTime);
    	json.put("Nickname", info.nickname);
    	json.put("Point", info.point);
    	json.put("Grade", info.grade);
    	json.put("OnlineTime", info.onlineTime);
    	json.put("DeviceId", info.deviceId);
    	json.put("HashKey", info.hashKey);
    	json.put("Domian", info.domain);
    	json.put("sns_id", info.snsId);
		json.put("sns_type", info.snsType);
		json.put("sns_key", info.snsKey);
    	return json;
    }
    
    private void saveAutoLogin(UserInfo user) {
    	// Uses the same version "1" encoding as saveUsers; on a JSON error the previous entry
    	// stays.
    	try {
			String data = toJson(user).toString();
			savePref("user_prefs", "auto_login", "1" + encodeData(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
  
	private boolean hasUserId(String userId) {
		// Used by queryUserInfo to avoid adding the same user id twice.
		for(int i=0; i<users.size(); ++i) {
			if(users.get(i).userId != null && users.get(i).userId.equals(userId)) {
				return true;
			}
		}
		return false;
	}
	
	private String findRegionByAccount(String account) {
		// Returns the domain of the first saved user with this account, or null when none matches.
		for(int i=0; i<users.size(); ++i) {
			if(users.get(i).account != null && users.get(i).account.equals(account)) {
				return users.get(i).domain;
			}
		}
		return null;		
	}
	
	public String getPasswordByAccount(String account) {
		for(int i=0; i<users.size(); ++i) {
			// A match whose password is null is skipped and the search continues.
			if(account != null && users.get(i).account != null && users.get(i).account.equals(account)) {
				if(users.get(i).password != null) {
					return users.get(i).password;
				}
			}
		}
		return null;		
	}
	
	public final String[] getAccountNames() {
		String[] accounts = new String[users.size()];
		for(int i=0; i<users.size(); ++i) {
			accounts[i] = users.get(i).account;
		}
		return accounts;
	}
	
	public final void removeCurrentUser() {
		// Removes only the first entry with the current user id and saves the list; currentUser
		// itself is not changed.
		for(int i=0; i<users.size(); ++i) {
			if(currentUser.userId.equals(users.get(i).userId)) {
				users.remove(i);
				saveUsers();
				break;
			}
		}
	}
	
	public String getAccountChangeAction() {
		// Before init2 there is no context, so fixed fallback names are returned.
		if(context != null) {
			return context.getPackageName() + ".ACOUNT_CHANGE"; 
		}
        else {
		  return "com.mx.melberio.change";
        }
	}
	
	public String getUserDbNameAction() {
		if(context != null) {
			return context.getPackageName() + ".user_db_name"; 
		}
        else {
		return "com.mx.melberio.user_db_name";
        }
	}
	
	final void sendDbChangeBroadcast(String newDbName) {
		// The extra named by getUserDbNameAction carries the new database, and "userid" carries
		// currentUser's id at call time. context must be set.
		Logger.i("Database Change", newDbName);
		Intent intent = new Intent(getAccountChangeAction());
		intent.putExtra(getUserDbNameAction(), newDbName);
		intent.putExtra("userid", currentUser.userId);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 查询用户信息，并加入用户列表。
	 */
	final int queryUserInfo() {
		// Needs a successful request first, for the session id and key and for pendingUser.
		// Returns 1 on success, 0 on I/O failure, and -1 for an empty or undecodable reply or a
		// JSON error.
		int result = -1;
		try {
			// get post url
			URL url = new URL(queryUrl);
			Logger.i("MxAccount", "开始查询用户信息" + url.toString());
			
			HttpURLConnection conn = new HttpConnectionFactory().open(url); 
			Logger.i("MxAccount", "连接查询用户信息URL" + url.toString());
			conn.setConnectTimeout(30000);
			/* 允许Input、Output，不使用Cache */
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			/* 设置传送的method=POST */
			conn.setRequestMethod("POST");
			/* setRequestProperty */
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "UTF-8");
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			/* 取得Stream，寫入請求 */
			JSONObject postContent = new JSONObject();

			postContent.put("user_id", Integer.valueOf(session.userId));
			postContent.put("key", session.key);
			postContent.put("app", AppConfig.appName);
			postContent.put("device", AppConfig.getInstance().getDeviceId());

			String content = postContent.toString();
			
			//encode
			byte[] postBytes = wrapEncrypted(content); 
					
			content = new String(Base64Util.encode(postBytes));
					
			ds.write(("data=" + URLEncoder.encode(content)).getBytes());
			ds.flush();
			ds.close();

			//receive start
			InputStream is = conn.getInputStream();
			StringBuffer receiveBuffer = new StringBuffer();
			
			int len = 0;
			while((len = is.read()) != -1) {
				receiveBuffer.append((char)len);
			}
			is.close();
			if (0 == receiveBuffer.length()) {
				return -1;
			}
			byte[] bytes = new byte[receiveBuffer.length()];
			for (int i = 0; i < receiveBuffer.length(); ++i) {
				bytes[i] = (byte)receiveBuffer.charAt(i);
			}
			String data = parseResponse(bytes);
			
			if (null == data) {
				return -1;
			}
			Logger.e("MxAccount", "received result from query user info server : " + data);
			JSONObject json = new JSONObject(data);
			
			pendingUser.nickname = json.getString("Nickname");
			pendingUser.updateTime = json.getString("UpdateTime");
			pendingUser.avatarUrl = json.getString("AvatarURL");
			pendingUser.point = json.getString("Point");
			pendingUser.grade = json.getString("Grade");
			pendingUser.onlineTime = json.getString("OnlineTime");
			// New users are only added to memory here; the list is persisted when saveUsers runs.
			if (!hasUserId(pendingUser.userId)) {
				users.add(pendingUser);
			}
			
			// Checks currentUser, which at this point is still the user from before this login is
			// promoted.
			if (!isAnonymous(currentUser)) {
				if (null == timer) {
					timer = new Timer(false);
				}

				// The first call creates the status task; later calls register the existing one
				// again.
				if (null == statusTask) {
					statusTask = new StatusTask();
				} else {
					statusTask.register();
				}
			}
			result = 1;
		} catch (IOException e) {
			e.printStackTrace();
			result = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void cancelLogin() {
		// Cancels, allowing interruption, the task the last login method started.
		loginTask.cancel(true);
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}
	
	public static String getHashKey() {
		return currentUser.hashKey;
	}
	
	public static String getCurrentUserId() {
		return currentUser.userId;
	}
	
	public static String getMaxauth() {
		return currentUser.maxauth;
	}
	
	public static String getRegionDomain() {
		return currentUser.domain;
	}
	

    private static byte[] wrapEncrypted(String content) {
    	// Returns the 9 header bytes ("ENC:1" plus a blank line) followed by the ciphertext, or
    	// null when encryption throws.
    	String preffix = new String("ENC:1\r\n\r\n".getBytes());
    	byte[] result = null;
    	
    	byte[] encrypted;
    	String encryptedString;
		try {
			String test = new String(AesCipher.encrypt(content, "AES_KEY_16_BYTES"));
			encryptedString = preffix + test;
			encrypted = AesCipher.encrypt(content, "AES_KEY_16_BYTES");
			result = new byte["ENC:1\r\n\r\n".length() + encrypted.length];
			for (int i = 0; i < "ENC:1\r\n\r\n".length(); ++i) {
				result[i] = "ENC:1\r\n\r\n".getBytes()[i];
			}
			for (int i = 0; i < encrypted.length; ++i) {
				result["ENC:1\r\n\r\n".length() + i] = encrypted[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
	private static String parseResponse(byte[] data) {
    	// The character just before the first blank line selects the encoding: "0" plain, "1" AES.
    	// For "ENC:0\r\n\r\n{...}", index is 5, the type is "0" and the text after the blank line
    	// is returned.
    	String response = new String(data);
    	int index = response.indexOf("\r\n\r\n");
		if(-1 == index) {
    		return null;
    	}

    	String encodeType = response.substring(index - 1, index);
    	response = response.substring(index + 4, response.length());
    	
    	// The body is copied from the raw bytes so ciphertext is not altered by string decoding.
    	byte[] para = new byte[data.length - index - 4];
    	for (int i = 0; i < para.length; i++) {
			para[i] = data[index + 4 + i];
		}
    	
    	if("0".equals(encodeType)) {
    		return response;
    	}
    	else if("1".equals(encodeType)) {
    		try {
				return AesCipher.decrypt(para, "AES_KEY_16_BYTES");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

		// Returns null when there is no blank line, for unknown types and for decrypt failures.
		return null;
    }
	
	void notifyStatusChanged(int result) {
		// On success it sets loggedIn and broadcasts a database change only when the user id
		// changed. It then stores the maxauth cookie on both regional domains for 31104000 s,
		// which is 360 days, and saves the user for auto-login.
		if (1 == result) {
			loggedIn = true;
			if (!pendingUser.userId.equals(currentUser.userId)) {
				currentUser = pendingUser;
				sendDbChangeBroadcast(currentUser.dbName);
			}
			currentUser = pendingUser;
			String maxauth = pendingUser.maxauth;
			String cnCookie = "MAXAUTH=" + maxauth + "; max-age=31104000; domain=.vendor-cn.example;";
			CookieManager.getInstance().setCookie("http://vendor-cn.example", cnCookie);
			String comCookie = "MAXAUTH=" + maxauth + "; domain=.vendor-com.example;max-age=31104000";
			CookieManager.getInstance().setCookie("http://vendor-com.example", comCookie);
			saveAutoLogin(currentUser);
		}
		else if (107 != result && (102 == result || 103 == result)) {
			session.clear();
			if (!isAnonymous(currentUser)) {
				currentUser.userId = "";
				currentUser.account = "anonymous";
				currentUser.password = "";
				currentUser.dbName = "";
				currentUser.nickname = "";
				currentUser.maxauth = "";
				currentUser.avatarUrl = "";
				currentUser.updateTime = "";
				currentUser.point = "";
				currentUser.grade = "";
				currentUser.onlineTime = "";
				currentUser.deviceId = "";
				currentUser.hashKey = "";
				currentUser.domain = "";
				currentUser.snsId = "";
				currentUser.snsType = "";
				currentUser.snsKey = "";
			}
		}
	}
	
	void notifyUserChanged(int result) {
		// Unless suppressed, promotes pendingUser on result 1, and in either case saves the
		// current user for auto-login.
		if (!saveSuppressed) {
			if (1 == result) {
				currentUser = pendingUser;
			}
			saveAutoLogin(currentUser);
		}
	}
	
	public final void scheduleReport(long delay) {
		// One-shot report after delay milliseconds, on the timer queryUserInfo created.
		reportTask = new ReportTask(this);
		timer.schedule(reportTask, delay);
	}

	protected static String getOnlineSetUrl() {
		return onlineSetUrl;
	}
	
	public static int reportOnlineTime(URL url) {
		// Posts plain JSON only when the session has a user id, otherwise returns -1. Returns 1
		// after updating the report interval, the server code when it is not 1, 0 on I/O failure
		// and -1 on a JSON error.
		int result = -1;
		try {
			HttpURLConnection conn = new HttpConnectionFactory().open(url); 
			conn.setConnectTimeout(20000);
			/* 允许Input、Output，不使用Cache */
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			/* 设置传送的method=POST */
			conn.setRequestMethod("POST");
			/* setRequestProperty */
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/jason");
			conn.setRequestProperty("Charset", "UTF-8");
			
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			/* 取得Stream，寫入請求 */
			JSONObject postContent = new JSONObject();
			if (null != session.userId) {
				postContent.put("user_id", Integer.valueOf(session.userId));
				postContent.put("key", session.key);
				postContent.put("app", AppConfig.appName);
				postContent.put("ver", String.valueOf(AppConfig.versionCode));
				postContent.put("device", AppConfig.getInstance().getDeviceId());
				postContent.put("status", OnlineStatus.onlineStatus);

				ds.write(postContent.toString().getBytes());
				ds.flush();
				ds.close();
				
				//receive start
				InputStream is = conn.getInputStream();
				StringBuffer receiveBuffer = new StringBuffer();
				
				int len = 0;
				while((len = is.read()) != -1) {
					receiveBuffer.append((char)len);
				}
				is.close();

				if (0 == receiveBuffer.length()) {
					return -1;
				}
				
				byte[] bytes = new byte[receiveBuffer.length()];
				for (int i = 0; i < receiveBuffer.length(); ++i) {
					bytes[i] = (byte)receiveBuffer.charAt(i);
				}
				
				String data = new String(bytes);
				
				Logger.e("MxAccount", "received result from online time statistics server : " + data);
				
				JSONObject json = new JSONObject(data);
				String userId = json.getString("user_id");
				
				// A reply for another user returns 0 when pendingUser and currentUser share an id,
				// otherwise -1.
				if (!currentUser.userId.equals(userId)) {
					if (pendingUser.userId.equals(currentUser.userId)) {
						result = 0;
					}
					return result;
				}
				
				int resultInt = Integer.valueOf(json.getString("result"));
				
				if (1 != resultInt) {
					return resultInt;
				}
				
				// time_interval is given in minutes
				OnlineStatus.intervalMillis = Integer.valueOf(json.getString("time_interval")).intValue() * 60 * 1000;
				return 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
