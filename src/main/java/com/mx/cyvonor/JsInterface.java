/*
 * Process-wide registry of objects keyed by object name, used with a WebView in two ways.
 * installJsObject exposes a registered object to page script, and runJsCodeWithName loads the
 * script of a registered code object. LocalJsCode reads its script from assets at js/<name>.js on
 * first use and caches it with a javascript: prefix. init must set the Context before
 * registerJsObject(String), because the created object reads assets through it.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.net.BrowserUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class JsInterface {
	private static JsInterface sJsInterface = null;
	/**
	 * Raw map from object name to JsObject; registering another object with the same name replaces
	 * the earlier one.
	 */
	private HashMap mInterfaceMap = null;
	private Context mContext = null;
	
	/**
	 * getInstance shares one lazily created instance; any instance built directly keeps its own
	 * separate map.
	 */
	public JsInterface() {
		mInterfaceMap = new HashMap();
	}
	
	public static JsInterface getInstance() {
		if (sJsInterface == null) {
			sJsInterface = new JsInterface();
		}
		return sJsInterface;
	}
	
	public void init(Context context) {
		mContext = context;
	}
	
	public void registerJsObject(String name) {
		LocalJsCode object = new LocalJsCode(name, mContext);
		registerJsObject(object);
	}
	
	public void registerJsObject(JsObject object) {
		mInterfaceMap.put(object.getObjectName(), object);
	}
	
	/**
	 * Exposes a registered object to the page's JavaScript under its object name.
	 */
	public void installJsObject(WebView webview, String name) {
		JsObject object = (JsObject) mInterfaceMap.get(name);
		if (object == null) {
			throw new IllegalStateException("not found specifyed js object name:" + name +",make sure jsobject has registered");
		} else {
			webview.addJavascriptInterface(object, object.getObjectName());
		}
	}
	
	public void runJsCodeWithName(WebView webview, String name) {
		Object obj = mInterfaceMap.get(name);
		// The name must be registered to a code object; its script runs by loading its javascript:
		// URL, and an unknown name throws.
		if (obj != null && obj instanceof JsObject) {
			String jsCode = ((JsCode)obj).getJsCode();
			webview.loadUrl(jsCode);
		} else if (obj == null) {
			throw new IllegalStateException("can't found specifyed js name:" + name);
		} else {
			throw new IllegalStateException("Object case error");
		}
	}
	/**
	 * Returns null for an unknown name, where the other lookups throw.
	 */
	public JsObject getJsObject(String name)
	{
		return (JsObject)mInterfaceMap.get(name);
	}

	public interface JsObject {
		public String getObjectName();
	}

	public interface JsCode extends JsObject {
		public String getJsCode();
	}

	public static class LocalJsCode implements JsCode {
		Context context = null;
		String mJsName = null;
		String mJsCode = null;
		public LocalJsCode(String name, Context context) {
			mJsName = name;
			this.context = context;
		}
		
		public String getJsCode() {
			// Loaded once and cached. If the read fails, the cached text becomes javascript:null
			// and is not read again.
			if (mJsCode == null) {
				// Example: name readutils reads the asset js/readutils.js.
				String fileName = "js/" + mJsName + ".js";
				mJsCode = this.getFromAssets(fileName);
				mJsCode = "javascript:" + mJsCode;
			}
			return mJsCode;
		}
		public String getObjectName() {
			return mJsName;
		}

		private String getFromAssets(String fileName)
		{
			String js = null;
			try
			{
				// Any failure, including a missing file, is printed and yields null.
				InputStream stream = context.getAssets().open(fileName);
				js = BrowserUtils.readStream(stream); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return js;
		}

		private int getRawId(String fileName)
		{
		    // getIdentifier returns 0 when no raw resource of that name exists in the package.
		    int id=context.getResources().getIdentifier(fileName, "raw",context.getPackageName());
		    
			return id;
		}

		private String getFromRaw(int id)
		{
			String readLine = null;
			StringBuffer stringBuffer = null;
			try
			{
				InputStream inputStream = context.getResources().openRawResource(id);
				InputStreamReader streamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(streamReader);
				
				stringBuffer = new StringBuffer();
				// readLine drops line endings, so the lines are joined with no separator.
				while ((readLine = bufferedReader.readLine()) != null)
				{
					stringBuffer.append(readLine);
				}
				bufferedReader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return stringBuffer.toString();
		}

	}
}
