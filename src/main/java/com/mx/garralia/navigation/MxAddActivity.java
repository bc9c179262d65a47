/*
 * Presents three ways of adding an entry, with each option view wired to its own click listener
 * that receives this activity, and reports the screen's start and stop to PageViewTracker.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;

public class MxAddActivity extends Activity {

	private View fromSelfView;
	private View fromAddonView;
	private View fromAppCenterView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nav_add_popwindow);
		
		fromSelfView = findViewById(R.id.add_from_self);
		fromSelfView.setOnClickListener(new AddManuallyClickListener(this));
		
		fromAddonView = findViewById(R.id.add_from_addon);
		fromAddonView.setOnClickListener(new MarketClickListener(this));
		
		fromAppCenterView = findViewById(R.id.add_from_appcenter);
		fromAppCenterView.setOnClickListener(new AppCenterClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		PageViewTracker.getInstance();
		PageViewTracker.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PageViewTracker.getInstance();
		PageViewTracker.onActivityStop(this);
	}

}
