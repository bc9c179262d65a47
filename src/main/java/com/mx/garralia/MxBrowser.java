/*
 * The application object. onCreate does only light setup: creating the cookie sync manager,
 * removing expired cookies and starting a background task. The bulk of startup runs only when
 * initialize is called. It runs once while its flag is clear: it wires singleton managers,
 * registers JavaScript objects, starts account login and the add-on, skin, resource and cloud
 * services, loads preferences, and broadcasts a browser-start intent before setting the flag.
 * resetInitialized clears the flag so the next initialize call repeats the whole sequence.
 * onTerminate closes the databases and clears the broadcast receivers.
 */
package com.mx.garralia;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.addons.AddonExPointFactory;
import com.mx.garralia.addons.AddonPackageMonitor;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.background.StatisticsTaskFactory;
import com.mx.garralia.bookmark.BookmarkSyncReceiver;
import com.mx.garralia.cloud.CloudManager;
import com.mx.garralia.download.FileNameHelper;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.JsObjReadNext;
import com.mx.garralia.rss.RssTimeUpdate;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.DatabaseManager;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskScheduler;
import com.mx.cyvonor.JsControl;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjAppcenter;
import com.mx.cyvonor.JsObjGuestSignIn;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.cyvonor.JsObjNextPage;

public class MxBrowser extends Application {
	private boolean initialized = false;
	
	@Override
	public void onCreate() {
		com.mx.calnovan.AppInitializer.init();
		// Clears the flag so the first initialize call in this process performs the full setup.
		initialized = false;
		// The sync manager has to exist before CookieSyncManager.getInstance can be used, so it is
		// created before any cookie work.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeExpiredCookie();
		new PlaceholderTask().execute("");
	}

	public final void initialize() {
		if (!initialized) {
			// Start time for the elapsed-time string built at the end.
			long time = System.currentTimeMillis();
			TaskScheduler.getInstance().start(this, new StatisticsTaskFactory());
			BrowserPreferences preferences = BrowserPreferences.getInstance();
			// Preferences are initialized here but loaded only near the end, after the other
			// services are set up.
			preferences.init(this);
			AppConfig.getInstance().init(this);
			BroadcastManager.getInstance().setContext(this);

			// Both JavaScript singletons receive the application before any object is registered
			// with JsInterface.
			JsInterface.getInstance().init(this);
			JsControl.getInstance().init(this);
			// Names registered as strings come before the object instances registered below.
			JsInterface.getInstance().registerJsObject("showunderline");
			JsInterface.getInstance().registerJsObject("hiderunderline");
			JsInterface.getInstance().registerJsObject("nightmode");
			JsInterface.getInstance().registerJsObject("daytimemode");
			JsInterface.getInstance().registerJsObject("readutils");
			JsInterface.getInstance().registerJsObject("readmobile");
			JsInterface.getInstance().registerJsObject("readpc");
			JsInterface.getInstance().registerJsObject("readnight");
			JsInterface.getInstance().registerJsObject("applicationcenter");
			JsInterface.getInstance().registerJsObject("webviewinit");

			JsObjMxBrowser objMxBrowser = new JsObjMxBrowser(this);
			JsInterface.getInstance().registerJsObject(objMxBrowser);
			JsObjGuestSignIn jsObjGuestSignin = new JsObjGuestSignIn();
			JsInterface.getInstance().registerJsObject(jsObjGuestSignin);
			JsObjNextPage jsObjNextpage = new JsObjNextPage("nextpage", this);
			JsInterface.getInstance().registerJsObject(jsObjNextpage);
			
			JsObjReadDetect jsReadDetect = new JsObjReadDetect("readdetect", this);
			JsInterface.getInstance().registerJsObject(jsReadDetect);
			
			JsObjReadNext jsNext = new JsObjReadNext("readnext", this);
			JsInterface.getInstance().registerJsObject(jsNext);
			
			JsObjAppcenter jsAppcenter = new JsObjAppcenter("MXJSObject", this);
			JsInterface.getInstance().registerJsObject(jsAppcenter);
			ConnectivityReceiver.getInstance(this);
			RssTimeUpdate.getInstance().setupRssTimeUpdate(this);
			WebView.enablePlatformNotifications();
			// AccountManager gets its database file name and prefixes before autoLogin is called
			// on it.
			AccountManager.getInstance().init2(this, 
				"mxbrowser_default.db", "mxbrowser_", "mxa");
			BrowserDatabaseHelper.getInstance().init(this);
			AccountManager.getInstance().autoLogin();
			AddonExPointFactory exFactory = new AddonExPointFactory();
			AddonRegistry.getInstance().init(this, exFactory);
			AddonPackageMonitor monitor  = AddonPackageMonitor.getInstance();
			monitor.register(this);
			SkinManager.getInstance().setContext(this);
			// Initialized with the application context before its special sites are loaded.
			SpecialUaManager.getInstance().init(getApplicationContext());
			SpecialUaManager.getInstance().loadSpecialUaSites();
			FileNameHelper.getInstance();
			BookmarkSyncReceiver.getInstance(this).unregister();
			ResourceManager.getInstance().register(this);
			// Passes the language from AppConfig, which was initialized earlier in this method.
			ResourceManager.getInstance().downloadResource(AppConfig.updateUrl, true,
					AppConfig.getInstance().getLanguage2());
			StatisticsManager.getInstance().setContext(this);
			StatisticsManager.getInstance().loadFlags();
			UserGuideManager.getInstance().init(this);
			preferences.load();
			CloudManager.getInstance().start(this
					.getApplicationContext());
			GateRedirector.getInstance();
			// Sent only after every setup step above has run.
			Intent intent = new Intent("com.mx.garralia.BROWSER_START");
			BroadcastManager.getInstance().broadcast(intent);
			// Set last: if any step throws, the flag stays false and a later call starts again
			// from the beginning.
			initialized = true;
			String s = "costs time=" + (System.currentTimeMillis() - time);
		} else {
			return;
		}
	}

	public final void resetInitialized() {
		// The next initialize call then repeats every registration and start call.
		initialized = false;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		BrowserDatabaseHelper.getInstance();
		// Closes every database held by DatabaseManager before the broadcast receivers are
		// cleared.
		DatabaseManager.getInstance().closeAll();
		BroadcastManager.getInstance().clearReceivers();
	}
}
