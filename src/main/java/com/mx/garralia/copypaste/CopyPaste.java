package com.mx.garralia.copypaste;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;

/**
 * Select-text mode of a web tab: while selecting, the tab hands its touches
 * here; the text the user marks goes to the clipboard, and the selection stands
 * with the tab's menu for it until one of its items is picked.
 */
public abstract class CopyPaste {
	protected final Context context;
	protected final MxBrowserActivity activity;
	protected final WebView webView;
	protected boolean selecting = false;

	public CopyPaste(Context context, MxBrowserActivity activity, WebView webView) {
		this.context = context;
		this.activity = activity;
		this.webView = webView;
	}

	public boolean isSelecting() {
		return selecting;
	}

	public void startSelecting() {
		selecting = true;
		Toast.makeText(context, R.string.select_text_hint, Toast.LENGTH_SHORT).show();
	}

	public void cancelSelecting() {
		selecting = false;
		clearHandles();
	}

	public void clearHandles() {
	}

	public abstract boolean handleTouch(MotionEvent ev, Context context);

	protected void onTextSelected(String text) {
		if (text != null && text.length() > 0) {
			BrowserUtils.copyToClipboard(context, text);
			Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
			((View) webView.getParent()).showContextMenu(); // the tab's menu, the selection's while selecting
		} else {
			selecting = false;
		}
	}
}
