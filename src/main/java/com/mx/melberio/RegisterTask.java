/*
 * Submits a registration by email or mobile number. onPreExecute reports 43 through onFailure.
 * doInBackground stores the account and password on the manager, builds a form from them and the
 * extras, and posts it to AccountManager2.registerUrl. onPostExecute reports 44, turns the reply's
 * code and msg into a status code for notifyStatus, and calls onRegistered on success.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.mx.bratania.HttpPoster;
import com.mx.calnovan.Logger;

final class RegisterTask extends AsyncTask {

	private final String account;
	private final String password;
	/**
	 * Filled from register's varargs. Index 0 is the account type; for mobile, index 1 is the
	 * country and index 2 the verification code.
	 */
	private final String[] extras;
	
	final AccountManager2 manager;

	RegisterTask(AccountManager2 accountmanager, String account, String password, String[] args) { 
		super();
		
		this.manager = accountmanager;
		
		this.account = account;
		this.password = password;
		this.extras = args;
	}

	@Override
	protected final Object doInBackground(Object... aobj) {
		
		JSONObject result = doRegister();

		return result;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		
		int rlt;//返回状态码
		
		JSONObject json = (JSONObject)obj; 
		
		// Sent on every completion, so a null reply yields only 43 and 44.
		if (manager.listener != null) {
			manager.listener.onFailure(44);
		}
		
		try {

			if (json != null) {
				
				// Only codes 0 and 1 report a status. A missing code or msg key throws
				// JSONException, which is only logged.
				int code = json.getInt("code");
				String retMsg = null;
				switch (code) {
				case 0:
					retMsg = json.getString("msg");
					
					if (retMsg != null) {
						// Case is ignored, so OK also succeeds. Any other msg with code 0 reports
						// nothing.
						if (retMsg.equalsIgnoreCase("ok")) {
	                         rlt = 40;
	                         
	                         manager.notifyStatus(rlt);
	                         
	                         // Read from the manager's shared fields written by doRegister, not
	                         // from this task's own fields.
	                         String account = manager.pendingAccount;
	                         String password = manager.pendingPassword;
	                         if (manager.listener != null) {
	                        	 manager.listener.onRegistered(account, password);
	 						}
						}
					}
					break;
				case 1:
					retMsg = json.getString("msg");
					
					// For example, code 1 with msg EMAIL_EXIST reports 42. Each listed msg maps to
					// one code, and an unlisted msg reports 41.
					if (retMsg != null) {
	                     // 所传参数错误
						if (retMsg.equalsIgnoreCase("param_error")) {
							rlt = 48;
						} else if (retMsg.equalsIgnoreCase("email_error")) {
		                     // 邮箱格式不正确
		                     rlt = 55;
		                 } else if (retMsg.equalsIgnoreCase("mobile_error")) {
		                     // 手机格式错误
		                     rlt = 49;
		                 } else if (retMsg.equalsIgnoreCase("email_exist")) {
		                     // 邮箱存在
		                     rlt = 42;
		                 } else if (retMsg.equalsIgnoreCase("mobile_exist")) {
		                     // 手机存在
		                     rlt = 50;
		                 } else if (retMsg.equalsIgnoreCase("mobilecode_error")) {
		                     // 验证码错误
		                     rlt = 53;
		                 } else if (retMsg.equalsIgnoreCase("password_error")) {
		                     // 密码错误
		                     rlt = 54;
		                 } else if (retMsg.equalsIgnoreCase("system_error")) {
		                     // 系统错误
		                     rlt = 52;
		                 } else if (retMsg.equalsIgnoreCase("county_error")) {
		                	 // 国家错误
		                	 rlt = 59;
		                	 
		                 } else if (retMsg.equalsIgnoreCase("mobilecode_expired")) {
		                	 // 验证码过期
		                	 rlt = 60;
		                	 
		                 } else {
		                 	 //other error
		                     rlt = 41;
		                 }
						
						manager.notifyStatus(rlt);
					}
					break;
				default:
					break;
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected final void onPreExecute() {
       
		if (manager.listener != null) {
			manager.listener.onFailure(43);
		}
	}
	
	private JSONObject doRegister() {
		
		JSONObject json = null;
		
		try {
			
			// Set before the request so onPostExecute can pass them to onRegistered. A later
			// registration overwrites them.
			manager.pendingAccount = account;
			manager.pendingPassword = password;

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			// ln
			String language = AppConfig.language + "-" + AppConfig.country;
			Logger.info("RegisterManager", "language = " + language);
				
			// ln joins language and country with a hyphen, for example eng-US.
			params.add(new BasicNameValuePair("ln", language));
			
			//accounttype
			params.add(new BasicNameValuePair("accounttype", extras[0]));
			
			// app
			params.add(new BasicNameValuePair("app", "mxa"));
			
			// device
			String deviceToken = AppConfig.getInstance().getDeviceToken();
			params.add(new BasicNameValuePair("device", deviceToken));
			
			// password
			params.add(new BasicNameValuePair("password", password));

			// An account type other than email or mobile adds neither field set. Mobile needs
			// extras of length 3, because a shorter array throws ArrayIndexOutOfBoundsException,
			// which none of the catch clauses handles.
			if ("email".equals(extras[0])) {
				//email
				params.add(new BasicNameValuePair("email", account));
			} else if ("mobile".equals(extras[0])) {
				//country
				params.add(new BasicNameValuePair("country", extras[1]));
				//mobile
				params.add(new BasicNameValuePair("mobile", account));
				params.add(new BasicNameValuePair("mobilecode", extras[2]));
			}

			String strParam = URLEncodedUtils.format(params, "UTF-8");

			// 请求参数含密码，不写入日志
			Logger.debug("RegisterManager", "postRegisterInfo, post request");

			HttpPoster fHttpPoster = new HttpPoster();
			String strResponse = fHttpPoster.post(AccountManager2.registerUrl,
					strParam, "application/x-www-form-urlencoded");

			// Returns null when the poster gives null, or when posting or parsing throws.
			if (strResponse != null) {
				
				json = new JSONObject(strResponse);
			} 

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// JSON resposneString 解析异常
			e.printStackTrace();
		}
		
		return json;
	}
}
