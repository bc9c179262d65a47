/*
 * Observer that reapplies BrowserPreferences after each change. It maps gestureTraceState onto the
 * browser view manager's visibility and gesture mode, normalises the downloads directory into
 * AppConfig, applies the screen orientation, and reacts to cloud-sync toggles. lastAccount,
 * syncEnabled and initialUpdate carry the previous account and sync setting from one update to the
 * next. As a result, tabs are removed only on a real sync toggle for the same signed-in account.
 */
package com.mx.garralia;

import android.graphics.Color;

import com.mx.melberio.AccountManager;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.preferences.BrowserPreferences;

import java.util.Observable;
import java.util.Observer;

final class PreferenceChangeObserver implements Observer {
	@Override
	public final void update(Observable observable, Object obj) {
		BrowserPreferences prefs = (BrowserPreferences) observable;

		String curr_gesture_state = BrowserPreferences.getInstance().gestureTraceState;
		if (activity.browserViewManager != null) {
		    // A state other than these three strings leaves the view manager untouched;
		    // curr_gesture_state must be non-null.
		    if(curr_gesture_state.equals("close")){
                activity.browserViewManager.setVisible(false);
		    }else if(curr_gesture_state.equals("open")){
                activity.browserViewManager.setVisible(true);
                activity.browserViewManager.setGestureMode(1224736512);
		    }else if(curr_gesture_state.equals("cancel_gesture_trace")){
                activity.browserViewManager.setVisible(true);
                activity.browserViewManager.setGestureMode(Color.alpha(0));
		    }
		}
		String dir = prefs.downloadsDir;
		// Adds a trailing slash: "/sdcard/dl" becomes "/sdcard/dl/", "/sdcard/dl/" is unchanged,
		// and an empty string stays empty.
		if (dir.length() > 0
				&& !dir.subSequence(dir.length() - 1, dir.length()).equals("/")) {
			dir += "/";
		}
		AppConfig.downloadsDir = dir;
		
		activity.setScreenOrientation(BrowserPreferences.getInstance().screenOrientation);
		
		boolean newSyncEnabled = BrowserPreferences.getInstance().cloudSyncEnabled;
		String newAccount = AccountManager.getInstance().getCurrentUserId();
		// Sync changes are acted on only when the account is unchanged and this is not the first
		// update since construction; a switched account or the first call just records the new
		// values. Turning sync off calls removeAllTabs(false) and turning it on calls
		// removeAllTabs(true); an anonymous user gets neither.
		if (lastAccount != null && lastAccount.equals(newAccount) && !initialUpdate) {
			if (!AccountManager.getInstance().isCurrentUserAnonymous()) {
				if (syncEnabled && !newSyncEnabled) {
					TabSyncer.getInstance().removeAllTabs(false);
				} else if (!syncEnabled && newSyncEnabled) {
					TabSyncer.getInstance().removeAllTabs(true);
				}
			}
		}
		
		// Recorded after every update, including ones that skipped the sync branch, so the next
		// call compares against this state.
		lastAccount = newAccount;
		syncEnabled = newSyncEnabled;
		initialUpdate = false;
	}
	
	private PreferenceChangeObserver(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
		// Snapshot at construction, so the first update has a baseline; initialUpdate keeps that
		// first update from acting on it.
		syncEnabled = BrowserPreferences.getInstance().cloudSyncEnabled;
		lastAccount = AccountManager.getInstance().getCurrentUserId();
		initialUpdate = true;
	}

	PreferenceChangeObserver(MxBrowserActivity mxbrowseractivity, byte b) {
		this(mxbrowseractivity);
	}

	final MxBrowserActivity activity;
	private String lastAccount;
	private boolean syncEnabled;
	private boolean initialUpdate;
}
