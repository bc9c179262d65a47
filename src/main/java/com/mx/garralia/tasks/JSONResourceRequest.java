package com.mx.garralia.tasks;

import com.mx.garralia.utils.MxHttpClient;
import com.mx.braretro.ClientView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.json.JSONHandler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResourceRequest extends MxAsyncTaskRequest {
	
	protected static final String LOGTAG = "JSONResourceRequest";
	
	private String								mUrl					= null;
	MxActivity<? extends ClientView>							mActivity				= null;
	int											mResourceId				= 0;
	private String mJsonString = null;
	
	/**
	 * Shared across all requests; registering again under the same key replaces the earlier
	 * handler.
	 */
	private static HashMap<String,JSONHandler>	mHandlers				= new HashMap<String,JSONHandler>();
	
	public JSONResourceRequest(MxActivity<?> activity, int resourceId) {
		super(activity.getNotifyHandler(), MxTaskDefine.JSON_RESOURCE_REQUEST);
		mActivity = activity;
		mResourceId = resourceId;
	}
	
	public JSONResourceRequest(MxActivity<?> activity, int resourceId, JSONHandler handler) {
		super(activity.getNotifyHandler(), MxTaskDefine.JSON_RESOURCE_REQUEST);
		mActivity = activity;
		mResourceId = resourceId;
		mHandlers.put(String.valueOf(resourceId), handler);
	}
	
	public JSONResourceRequest(MxActivity<?> activity, String uriOrFilePath) throws MalformedURLException {
		super(activity.getNotifyHandler(), MxTaskDefine.JSON_RESOURCE_REQUEST);
		mUrl = uriOrFilePath;
		// Path-based requests clear the inherited mIgnoreIfExist flag, which resource-id requests
		// leave at its default.
		mIgnoreIfExist = false;
		mActivity = activity;
	}
	
	public JSONResourceRequest(MxActivity<?> activity, String uriOrFilePath, JSONHandler handler)
			throws MalformedURLException {
		super(activity.getNotifyHandler(), MxTaskDefine.JSON_RESOURCE_REQUEST);
		mUrl = uriOrFilePath;
		mIgnoreIfExist = false;
		mActivity = activity;
		mHandlers.put(uriOrFilePath, handler);
	}
	
	public static void registerJsonHandler(String uriOrFilePath, JSONHandler handler) {
		mHandlers.put(uriOrFilePath, handler);
	}
	
	/**
	 * Ids are stored as decimal strings, so resource id 42 uses the key "42", the same key as the
	 * path "42".
	 */
	public static void registerJsonHandler(int resourceId, JSONHandler handler) {
		mHandlers.put(String.valueOf(resourceId), handler);
	}
	
	/**
	 * Only string keys are accepted; a resource-id handler is removed by passing
	 * String.valueOf(id).
	 */
	public static void unregisterJsonHandler(String uriOrFilePath) {
		mHandlers.remove(uriOrFilePath);
	}
	
	@Override
	protected void doTaskInBackground() {
	    String handlerKey = "";
		try {
			InputStream in;
			// With no URL, the resource id is the source and its string form becomes the handler
			// key.
			if(mUrl == null) {
				in = mActivity.getResources().openRawResource(mResourceId);
				// The buffer is sized from available() and filled by a single read call.
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				mJsonString = (new String(buffer)).trim();
				handlerKey = String.valueOf(mResourceId);
			} else {
				if(mUrl.toLowerCase().startsWith("http://")) {
	                MxHttpClient mxhc = new MxHttpClient();
                    mJsonString = mxhc.getBodyString(this.mUrl);
					handlerKey = mUrl;
				} else {
					in = new FileInputStream(mUrl);
					byte[] buffer = new byte[in.available()];
					in.read(buffer);
					mJsonString = new String(buffer).trim();
					handlerKey = mUrl;
				}
			}
			
            try {
            	// Text is classified by its first and last characters: {...} is parsed as an
            	// object and [...] as an array. Any other text is read, but no handler is called.
            	if(mJsonString.startsWith("{") && mJsonString.endsWith("}")) {
            		JSONObject node = new JSONObject(mJsonString);
            		mHandlers.get(handlerKey).parse(node);
            	} else if (mJsonString.startsWith("[")&& mJsonString.endsWith("]")) {
            		JSONArray node = new JSONArray(mJsonString);
            		mHandlers.get(handlerKey).parse(node);
            	}
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
		} catch (Exception e) {
			// Any read or parse failure is printed and swallowed, so the handler is simply not
			// called.
			e.printStackTrace();
		}
	}
	

}
