package com.mx.garralia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mx.garralia.clientviews.MxHistoryClientView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;

/**
 * Shows a single history client view. All browser listener callbacks do nothing.
 */
public class MxHistoryActivity extends MxActivity implements BrowserClientViewListener {

	@Override
	protected void initMainMenu(MxMenu menu) {
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		
	}

	@Override
	protected void setupUI() {
		MxClientView clientView = new MxHistoryClientView(this, null);
		activeClientView(clientView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doUpdateVisitedHistory(BrowserClientView view, String url,
			boolean isReload) {
	}

	@Override
	public void onCreateWindow(BrowserClientView view) {
	}

	@Override
	public void onLoadFinish(BrowserClientView view, String url,
			boolean background) {
	}

	@Override
	public void onLoadProgressChange(BrowserClientView view, int newProgress,
			boolean background) {
	}

	@Override
	public void onLoadStart(BrowserClientView view, String url, Bitmap favicon,
			boolean background) {
	}

	@Override
	public void onReceivedIcon(BrowserClientView view, Bitmap icon,
			boolean background) {
	}

	@Override
	public void onReceivedTitle(BrowserClientView view, String title,
			boolean background) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(BrowserClientView view, String url) {
		// Returns false for every URL.
		return false;
	}

}
