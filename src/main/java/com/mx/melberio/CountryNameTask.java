/*
 * Looks up the device's country name off the UI thread. onPreExecute reports 45 through the
 * manager's onFailure callback. doInBackground posts the app id and device token to
 * AccountManager2.countryNameUrl and parses the reply. onPostExecute reports 46, and only when the
 * reply's code is 0 does it pass the name to onCountryName.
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

final class CountryNameTask extends AsyncTask {

	final AccountManager2 manager;

	CountryNameTask(AccountManager2 accountmanager) { 
		super();
		
		this.manager = accountmanager;
	}

	@Override
	protected final Object doInBackground(Object... aobj) {
		
		JSONObject result = requestCountryName();

		return result;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		
		JSONObject json = (JSONObject)obj; 
		
		// 46 is sent on every completion, including a null reply. A null reply or a nonzero code
		// produces no further callback.
		if (manager.listener != null) {
			manager.listener.onFailure(46);
		}
		
		try {

			if (json != null) {
				
				// A reply missing code or name throws JSONException, which is only logged.
				int code = json.getInt("code");
            	 
				if (code == 0) {
					// 存在返回
					String country = json.getString("name");
                    
                    if (manager.listener != null) {
                    	manager.listener.onCountryName(country);
					}
					
				}
				
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected final void onPreExecute() {
       
		if (manager.listener != null) {
			manager.listener.onFailure(45);
		}
	}
	
	/**
	 * 向服务器请求国家名
	 */
	private JSONObject requestCountryName(){
		
		JSONObject json = null;
		
		try {
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			// app
			params.add(new BasicNameValuePair("app", "mxa"));
			
			// device
			String deviceToken = AppConfig.getInstance().getDeviceToken();
			params.add(new BasicNameValuePair("device", deviceToken));

			String strParam = URLEncodedUtils.format(params, "UTF-8");

			Logger.debug("RegisterManager", "getCountryName, post request:"
					+ strParam);

			HttpPoster fHttpPoster = new HttpPoster();
			String strResponse = fHttpPoster.post(AccountManager2.countryNameUrl,
					strParam, "application/x-www-form-urlencoded");

			// Returns null when the poster gives null, when the post throws an IO or parse error,
			// or when the body is not valid JSON.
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
