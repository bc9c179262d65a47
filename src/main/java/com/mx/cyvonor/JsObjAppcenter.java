/*
 * Code object through which page script returns a JSON string for a listener. jsCall parses it and
 * calls showResult. Both a parse failure and a JSONException thrown by the listener are printed
 * and dropped. Without a listener nothing happens.
 */
package com.mx.cyvonor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JsObjAppcenter extends JsInterface.LocalJsCode {
	
	private ResultListener resultListener = null;

	public JsObjAppcenter(String name, Context context) {
		super(name, context);
		
	}
	
	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}
	
	public void jsCall(String result) {
		if (resultListener != null) {
			try {
				JSONObject json = new JSONObject(result);
				resultListener.showResult(json);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}

	public interface ResultListener {
		
		public void showResult(JSONObject json) throws JSONException;
	}
}
