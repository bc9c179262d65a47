/*
 * Hosts the store's web app in a WebView and acts as the native side of its JavaScript bridge. The
 * installed "MXJSObject" forwards calls to showResult, which answers by selector and runs a
 * javascript: URL that passes the callback id and a JSON result to MXScriptObject.nativeCallback.
 * currentSection and currentTitle follow the page being shown; they drive back-key handling and
 * statistics and are updated by updateSection and by "statistics" calls. Loading events are
 * handled by separate chrome and web view client objects that receive this activity, and quick
 * dial rows go through QuickDialDao.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.widget.ProgressBar;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjAppcenter;
import com.mx.cyvonor.JsObjAppcenter.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxAppCenterActivity extends MxActivity implements ResultListener {
	
	private WebView webView;
	/**
	 * URL path prefixes after the base address, in the order updateSection tests them. Index 3 is
	 * the category section and index 4 is the detail section.
	 */
	private static final String PATHS[] = {
		"index", "newest", "top", "category", "detail"
	};
	String currentSection;
	String currentTitle;
	ProgressBar progressBar;

	// Shows the progress bar while loading and hides it once loading is done.
	final void updateProgress(int progress) {
		// Values 0 to 99 show the bar and set its value. A value of 100 or any negative value
		// hides it.
		if (progress >= 0 && progress < 100) {
			if (progressBar.getVisibility() == View.INVISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgressValue(progress);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	static boolean isAppCenterUrl(String url) {
		// True only when the URL starts with the 28-character base address. The length check keeps
		// substring from throwing on shorter strings.
		return url.length() >= 28 && url.substring(0, 28).equals("http://store.example/webapp/");
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		setContentView(R.layout.appcenter_webview);
		webView = (WebView) findViewById(R.id.mx_appcenter_webview);
		
		progressBar = (ProgressBar) findViewById(R.id.mx_appcenter_progressbar);
		
		webView.resumeTimers();
		webView.getSettings().setJavaScriptEnabled(true);
		
		// On API level 7 and above, database, DOM storage and app cache are switched on and share
		// a private "appcache" directory, with cached content preferred over the network.
		if(AppConfig.sdkInt >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			AppCenterActivityRef ref = new AppCenterActivityRef(this);
			ref.activity.webView.getSettings().setDatabaseEnabled(true);
			ref.activity.webView.getSettings().setDomStorageEnabled(true);
			String dir = ref.activity.getApplicationContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
			ref.activity.webView.getSettings().setDatabasePath(dir);
			ref.activity.webView.getSettings().setAppCacheEnabled(true);
			ref.activity.webView.getSettings().setAppCachePath(dir);
			ref.activity.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// The bridge object is installed and bound to this activity before loadUrl below runs.
		JsInterface.getInstance().installJsObject(webView, "MXJSObject");
		((JsObjAppcenter) JsInterface.getInstance().getJsObject("MXJSObject")).setResultListener(this);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		String url = getIntent().getStringExtra("currentUrl");
		// A missing or empty currentUrl extra falls back to the base address, which is also the
		// only case that sets the section here.
		url = (url != null && url.length() > 0) ? url : null;
		if(url == null) {
			url = "http://store.example/webapp/";
		}
		if(url.equals("http://store.example/webapp/")) {
			updateSection(url);
		}
		webView.loadUrl(url);
		webView.setWebChromeClient(new AppCenterChromeClient(this));
		webView.setWebViewClient(new AppCenterWebViewClient(this));
	}

	@Override
	protected void setupUI() {
		
	}

	@Override
	protected void initMainMenu(MenuPopup menu) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the detail section, Back steps the WebView back and assumes the previous page was the
		// category section. Otherwise the key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && currentSection != null && currentSection.equals(PATHS[4])) {
			currentSection = PATHS[3];
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final void updateSection(String url) {
		// The bare 28-character base address means the index section. Callers must pass a URL at
		// least that long, because the path is cut at index 28.
		if(url.length() == 28) {
			currentSection = PATHS[0];
			currentTitle = getResources().getString(R.string.app_center_title_index);
		} else {
			String path = url.substring(28, url.length());
			// Each pass of the loop repeats the same prefix tests, so the outcome equals a single
			// pass. For example, "category/12" gives the category section and title, "detail/5"
			// sets only the section and keeps the previous title, and an unknown path changes
			// nothing.
			for(int i=0; i<PATHS.length; i++) {
				if(path.indexOf(PATHS[0]) == 0) {
					currentSection = PATHS[0];
					currentTitle = getResources().getString(R.string.app_center_title_index);
				} else if(path.indexOf(PATHS[1]) == 0) {
					currentSection = PATHS[1];
					currentTitle = getResources().getString(R.string.app_center_title_newest);
				} else if(path.indexOf(PATHS[2]) == 0) {
					currentSection = PATHS[2];
					currentTitle = getResources().getString(R.string.app_center_title_top);
				} else if(path.indexOf(PATHS[3]) == 0) {
					currentSection = PATHS[3];
					currentTitle = getResources().getString(R.string.app_center_title_category);
				} else if(path.indexOf(PATHS[4]) == 0) {
					currentSection = PATHS[4];
				}
			}
		}
	}
	
	private static String getQuickAccessListJson() throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray array = new JSONArray();
		Cursor cursor = QuickDialDao.queryAll();
		// Gives status 1 with the url column of every row, or status -1 with no list when the
		// table is empty. The cursor is closed in both cases.
		if(cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				array.put(cursor.getString(cursor.getColumnIndex("url")));
			}
			result.put("status", 1);
			result.put("userInfo", array);
		} else {
			result.put("status", -1);
		}
		cursor.close();
		return result.toString();
	}
	
	@Override
	public void showResult(JSONObject params) throws JSONException {
		// Calls without a callbackId get no answer and have no side effects.
		if(params.has("callbackId")) {
			String sel = params.getString("sel");
			String result = "";
			if(sel.equals("getDeviceInfo")) {
				JSONObject ret = new JSONObject();
				JSONObject m = new JSONObject();
				m.put("os", "Android");
				m.put("osVer", android.os.Build.VERSION.SDK_INT);
				m.put("deviceId", AppConfig.getInstance().deviceId);
				m.put("deviceMode", AppConfig.getInstance().deviceModel);
				m.put("screenScale", "");
				m.put("deviceType", 1);
				ret.put("status", 1);
				ret.put("userInfo", m);
				result =  ret.toString();
			} else if(sel.equals("getAppInfo")) {  
				JSONObject ret = new JSONObject();
				JSONObject m = new JSONObject();
				m.put("channelId", AppConfig.getInstance().channelId);
				m.put("versionCode", AppConfig.getInstance().versionCode);
				m.put("country", AppConfig.getInstance().country);
				m.put("lang", AppConfig.getInstance().language);
				ret.put("status", 1);
				ret.put("userInfo", m);
				result =  ret.toString();
			} else if(sel.equals("addQuickAccess")) {
				JSONObject ret = new JSONObject();
				JSONArray arrs = params.getJSONArray("args");
				JSONObject jsonObj = arrs.getJSONObject(0);
				String url = jsonObj.getString("appUrl");
				String imgUrl = jsonObj.getString("appIcon");
				String title = jsonObj.getString("appName");
				int maxPos = QuickDialDao.getMaxPosition();
				boolean exist = false;
				exist = QuickDialDao.existsUrl(url);
				// An existing URL is refused with status -1 and nothing is inserted.
				if(exist) {
					ret.put("status", -1);
				} else {
					String screen = jsonObj.getString("screen");
					// Any screen value other than "fullh" or "fullv" is stored as "normal".
					if(!"fullh".equals(screen) && !"fullv".equals(screen)) {
						screen = "normal";
					}
					// The new entry goes after the current highest position. Its icon is fetched
					// on a separate thread, so this call returns without waiting for it.
					long id = QuickDialDao.insertItem(-1, title, url, imgUrl, null, 7, ++maxPos, true, screen, null, 0);
					StatisticsManager.getInstance().recordWebSort(1, currentTitle, title);
					Thread t = new Thread(new QuickDialIconSaver(this, imgUrl, id, url));
					t.start();
					ret.put("status", 1);
					Toast.makeText(this, getText(R.string.quick_dial_add_success), Toast.LENGTH_SHORT).show();
				}
				result = ret.toString();
			} else if(sel.equals("getQuickAccessList")) {
				result = MxAppCenterActivity.getQuickAccessListJson();
			} else if(sel.equals("statistics")){
				JSONArray arrs = params.getJSONArray("args");
				JSONObject jsonObj = arrs.getJSONObject(0);
				// Statistics calls return without a callback. In the category section the clicked
				// name is cut at its first "(", so "Games(12)" makes currentTitle the category
				// title plus "/Games". Elsewhere the app name is recorded against the current
				// title.
				if(currentSection.equals(PATHS[3])){
					String categoryName = jsonObj.getString("itemName");	
					if(categoryName.indexOf("(") >= 0) {
						categoryName = categoryName.substring(0, categoryName.indexOf("("));
					}
					currentTitle = getResources().getString(R.string.app_center_title_category);
					currentTitle +="/"+categoryName;
				}else{
					String title = jsonObj.getString("appName");
					StatisticsManager.getInstance().recordWebSort(2, currentTitle, title);
				}
				return;
			}
			// The result is inserted unquoted as the second argument, so it must be a JSON
			// literal, while the callback id goes inside single quotes.
			StringBuilder javascriptLoader = new StringBuilder();
			javascriptLoader.append("javascript:( function () { MXScriptObject.nativeCallback('");
			try {
				javascriptLoader.append(params.getString("callbackId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			javascriptLoader.append("',").append(result).append("); })();");
			webView.loadUrl(javascriptLoader.toString());
		}
	}
}
