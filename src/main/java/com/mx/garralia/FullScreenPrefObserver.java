/*
 * Observer on BrowserPreferences that applies the toolbarVisible preference to the activity. It
 * applies it only outside full-screen mode and leaves the toolbars alone while in full screen.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;

import java.util.Observable;
import java.util.Observer;

final class FullScreenPrefObserver implements Observer {
	@Override
	public final void update(Observable observable, Object obj) {
		if (!activity.isFullScreenMode()) {
			// The cast assumes this observer is registered only on a BrowserPreferences instance.
			activity.updateToolbarVisibility(((BrowserPreferences) observable).toolbarVisible);
		}
	}
	
	FullScreenPrefObserver(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}

	final MxBrowserActivity activity;
}
