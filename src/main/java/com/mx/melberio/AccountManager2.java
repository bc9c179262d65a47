/*
 * Singleton entry point for registration, verification-code and country-name requests. init picks
 * the endpoint URLs from AppConfig.country and keeps the Context. Each request checks connectivity
 * and reports 15 when offline. Otherwise it starts a task that posts to the chosen URL and reports
 * back through the listener.
 */
package com.mx.melberio;

import android.content.Context;

import com.mx.bratania.NetworkUtil;
import com.mx.bratania.PasswordChecker;

/**
 * 用户注册、获取国家名、验证码管理类
 */


public final class AccountManager2 {

	// 接地址
	static String registerUrl ;
    static String countryNameUrl ;
    static String verifyCodeUrl ;
	
    private static AccountManager2 instance = null;

    private Context context;
    
    public final void init(Context context) {
    	
    	// AppConfig.init must run first, because country stays null until then and contains would
    	// throw. Any country string containing CN selects the first URL set.
    	if(AppConfig.getInstance().country.contains("CN")){
            registerUrl = "https://profile-cn.example/register";
            countryNameUrl = "https://profile-cn.example/getCountryName";
            verifyCodeUrl = "https://profile-cn.example/getMobileVcode";
    	}else{
            registerUrl = "https://profile.example/register";
            countryNameUrl = "https://profile.example/getCountryName";
            verifyCodeUrl = "https://profile.example/getMobileVcode";
    	}
    	
    	this.context = context;
    }
    
    public final void setCallback(AccountCallback listener) {
    	this.listener = listener;
    }
    
    AccountCallback listener;
    
	/**
	 * Does nothing when no callback is set, so codes sent before setCallback are lost.
	 */
	void notifyStatus(int statusCode) {
		if (listener != null) {
			listener.onStatus(statusCode);
		}
	}
    
	public static AccountManager2 getInstance() {
		if (instance == null) {
			instance = new AccountManager2();
		}
		return instance;
	}
	
	String pendingAccount;//输入的邮箱地址或手机号码
	String pendingPassword;//输入的密码
	
	/**
	 * param becomes RegisterTask's extras. Entry 0 is the account type, and for mobile, entries 1
	 * and 2 are the country and the verification code.
	 */
	public final void register(String account, String password, String... param) {
		
		// 注册是否可用
		int result = PasswordChecker.getInputStatusCode(account, password);
		
		boolean b = false;
		
		if (result == 47) { // 提交注册
			b = true;
		} else {
			// Any other checker code is reported unchanged and nothing is sent.
			notifyStatus(result);
		}
		
		if (b) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				notifyStatus(15);
			} else {
				new RegisterTask(this, account, password, param).execute();
			}
		}
	}
	
	/**
	 * 请求验证码
	 */
	public final void queryVerifyCode(String mobile, String country) { 
		if (!NetworkUtil.isNetworkAvailable(context)) {
			notifyStatus(15);
		} else {
			new QueryVerifyCodeTask(this, mobile, country).execute();
		}
	}
	
	/**
	 * 获取国家名。
	 */
	public final void queryCountryName() { 
		if (!NetworkUtil.isNetworkAvailable(context)) {
			notifyStatus(15);
		} else {
			new CountryNameTask(this).execute();
		}
	}
}
