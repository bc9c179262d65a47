/*
 * Code object through which page script returns a JSON string. jsCall parses it and forwards the
 * object to the registered listener. Without a listener nothing happens; malformed JSON is printed
 * and dropped.
 */
package com.mx.cyvonor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppcenterLocalImpl extends JsInterface.LocalJsCode {
	
	private ResultListener resultListener = null;

	public AppcenterLocalImpl(String name, Context context) {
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
		
		public void showResult(JSONObject json);
	}
}
