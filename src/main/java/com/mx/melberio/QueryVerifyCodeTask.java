/*
 * Asks the server to send a verification code to a mobile number. doInBackground posts the
 * language, app id, device token, country and mobile to AccountManager2.verifyCodeUrl and parses
 * the JSON reply. onPostExecute runs on the UI thread, reports 44 through onFailure, then maps the
 * reply's code and msg to a status code for notifyStatus.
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

final class QueryVerifyCodeTask extends AsyncTask {

	private final String mobile;
	private final String country;
	
	final AccountManager2 manager;

	QueryVerifyCodeTask(AccountManager2 accountmanager, String mobile, String country) {
		super();
		
		this.manager = accountmanager;
		
		this.mobile = mobile;
		this.country = country;
	}

	@Override
	protected final Object doInBackground(Object... aobj) {
		
		JSONObject result = requestVerifyCode();

		return result;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		
		int rlt;//返回状态码
		
		JSONObject json = (JSONObject)obj; 
		
		// 44 is sent on every completion, so a null reply yields only this callback.
		if (manager.listener != null) {
			manager.listener.onFailure(44);
		}
		
		try {

			if (json != null) {
				
				// Codes other than 0 and 1 produce no status. A missing code or msg key throws
				// JSONException, which is only logged.
				int code = json.getInt("code");
				String retMsg = null;
				switch (code) {
				case 0: {
					retMsg = json.getString("msg");
					
					if (retMsg != null) {
						// Matching ignores case, so OK also gives 57. Any other msg with code 0
						// reports nothing.
						if (retMsg.equalsIgnoreCase("ok")) {
	                         rlt = 57;
	                         
	                         manager.notifyStatus(rlt);
						}
					}
					break;
				}
				case 1:
		             // 所传参数错误
		            	 
					retMsg = json.getString("msg");
	                
					if (retMsg != null) {
						
						// For example, code 1 with msg LIMIT_TIMES matches limit_times
						// case-insensitively and reports 51. An unlisted msg reports 56.
						if (retMsg.equalsIgnoreCase("param_error")) {
	                        rlt = 48;
	                    } else if (retMsg.equalsIgnoreCase("mobile_error")) {
	                        // 手机格式错误
	                        rlt = 49;
	                    } else if (retMsg.equalsIgnoreCase("mobile_exists")) {
	                        // 手机存在
	                        rlt = 50;
	                    } else if (retMsg.equalsIgnoreCase("limit_times")) {
	                        // 发送次数超限制
	                        rlt = 51;
	                    } else if (retMsg.equalsIgnoreCase("system_error")) {
	                        // 系统错误
	                        rlt = 52;
	                    } else if (retMsg.equalsIgnoreCase("country_unsupported")) {
	                        // 国家不支持
	                        rlt = 58;
	                    } else {
	                    	 //other error
	                        rlt = 56;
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

	/**
	 * 向服务器请求验证码信息
	 */
	private JSONObject requestVerifyCode() {
		
		JSONObject json = null;
		
		try {
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			// ln
			String language = AppConfig.language + "-" + AppConfig.country;
			Logger.info("RegisterManager", "language = " + language);
				
			params.add(new BasicNameValuePair("ln", language));
			
			// app
			params.add(new BasicNameValuePair("app", "mxa"));
			
			// device
			String deviceToken = AppConfig.getInstance().getDeviceToken();
			params.add(new BasicNameValuePair("device", deviceToken));

			//country
			params.add(new BasicNameValuePair("country", country));
			//mobile
			params.add(new BasicNameValuePair("mobile", mobile));

			// UTF-8 form encoding of the pairs in insertion order, sent with the matching content
			// type.
			String strParam = URLEncodedUtils.format(params, "UTF-8");

			Logger.debug("RegisterManager", "postQueryVerifyCode, post request:"
					+ strParam);

			HttpPoster fHttpPoster = new HttpPoster();
			String strResponse = fHttpPoster.post(AccountManager2.verifyCodeUrl,
					strParam, "application/x-www-form-urlencoded");
			
			Logger.debug("RegisterManager", "postQueryVerifyCode, post response:"
					+ strResponse);

			// Returns null when the poster gives null, or when posting or parsing throws. Each
			// failure is only logged.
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
