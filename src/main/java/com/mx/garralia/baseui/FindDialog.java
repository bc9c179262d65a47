/*
 * Find-in-page bar shown as a dialog at the bottom of the screen. Typing runs WebView.findAll on
 * the attached page and stores the match count, and updateState turns that count into the label
 * and the enabled state of the step buttons. The next button steps forward with findNext, and
 * dismissing clears the page's highlights. A WebView must be set through setWebView first, or
 * typing and clicking do nothing.
 */
package com.mx.garralia.baseui;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

/**
 * The find-in-page bar: searches the tab's page as the user types, steps
 * through the matches and shows how many there are.
 */
public class FindDialog extends Dialog implements TextWatcher, View.OnClickListener {
	WebView webView;
	private final EditText editText;
	private final TextView matchesView;
	private final View prevButton;
	private final View nextButton;
	private int matches = 0;

	public FindDialog(Activity activity) {
		super(activity);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser_find);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Without dimming, the page stays fully visible behind the bar.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		editText = (EditText) findViewById(R.id.find_edit);
		editText.addTextChangedListener(this);
		matchesView = (TextView) findViewById(R.id.find_matches);
		prevButton = findViewById(R.id.find_prev);
		prevButton.setOnClickListener(new FindNextListener(this));
		nextButton = findViewById(R.id.find_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.find_done).setOnClickListener(new FindDialogDismissListener(this));
		findViewById(R.id.find_toggle).setOnClickListener(new FindDialogToggleListener(this));
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * setText fires afterTextChanged, so the search runs before the dialog is shown. The caret is
	 * then moved to the end of the text.
	 */
	public void setQuery(String text) {
		editText.setText(text);
		editText.setSelection(text.length());
		if (!isShowing()) {
			show();
		}
	}

	void toggle() {
		// All four views take the edit field's opposite state, so they stay in step.
		int visibility = editText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		editText.setVisibility(visibility);
		prevButton.setVisibility(visibility);
		nextButton.setVisibility(visibility);
		matchesView.setVisibility(visibility);
	}

	void updateState() {
		// Both step buttons are enabled only when the last search found something.
		boolean found = matches > 0;
		prevButton.setEnabled(found);
		nextButton.setEnabled(found);
		// An empty field shows no label, even when matches is 0.
		matchesView.setText(editText.length() == 0 ? "" : getContext().getString(R.string.find_matches, matches));
	}

	@Override
	public void onClick(View v) {
		if (webView != null) {
			// Steps forward only. The count is not refreshed by findNext, so updateState repeats
			// the count from the last findAll.
			webView.findNext(true);
			updateState();
		}
	}

	@Override
	public void dismiss() {
		// Highlights are cleared on every dismissal, whichever button closed the bar.
		super.dismiss();
		if (webView != null) {
			webView.clearMatches();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void afterTextChanged(Editable s) {
		// With no page attached, the typed text is ignored and the count stays unchanged.
		if (webView == null) {
			return;
		}
		if (s.length() == 0) {
			// An empty field clears the highlights and resets the count instead of searching for
			// "".
			webView.clearMatches();
			matches = 0;
		} else {
			// findAll searches synchronously and returns the number of matches.
			matches = webView.findAll(s.toString());
		}
		updateState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
