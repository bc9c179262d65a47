/*
 * Shows the text read mode extracted from a page and reads the following page ahead so it can be
 * appended at once. Content starts from the title, body, url and nextpage intent extras and builds
 * up in the pages buffer, which showPages reloads whole into contentView. A hidden preReadView
 * loads the next page, runs the extraction scripts, and the readnext bridge returns the result
 * through onReadNext, which reveals the button. The button appends the pre-read body and starts
 * reading the page after it. The readnext bridge object is shared by name, so this activity takes
 * its listener slot in onCreate and gives it back in onDestroy.
 */
package com.mx.garralia.readmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.mx.garralia.net.QueryParser;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.cyvonor.JsInterface;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows the text that read mode found in a page, and reads the following
 * page ahead so that "next page" appends it at once.
 */
public class ReadModeActivity extends Activity implements JsObjReadNext.ReadNextListener, View.OnClickListener {

	WebView contentView;
	WebView preReadView;
	Button nextButton;
	private String baseUrl;
	/**
	 * After two taps on next it holds "<h2>title</h2>" + body1 + "<hr/>" + body2 + "<hr/>" +
	 * body3.
	 */
	private final StringBuilder pages = new StringBuilder();
	/**
	 * Result of the latest pre-read; null or empty means there is nothing to append yet.
	 */
	private String preReadBody;
	private String preReadNextUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_mode);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String body = intent.getStringExtra("body");
		baseUrl = intent.getStringExtra("url");
		if (title != null) {
			setTitle(title);
			// The title is HTML-encoded, while the body is appended as HTML as it stands.
			pages.append("<h2>").append(TextUtils.htmlEncode(title)).append("</h2>");
		}
		if (body != null) {
			pages.append(body);
		}

		contentView = (WebView) findViewById(R.id.read_mode_content);
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.setWebViewClient(new ContentClient());

		nextButton = (Button) findViewById(R.id.read_mode_next);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.GONE);

		// Created in code and not placed in the layout set here; it only loads the next page and
		// runs the scripts.
		preReadView = new WebView(this);
		preReadView.getSettings().setJavaScriptEnabled(true);
		preReadView.setWebViewClient(new PreReadClient());
		JsInterface.getInstance().installJsObject(preReadView, "readnext");
		((JsObjReadNext) JsInterface.getInstance().getJsObject("readnext")).setReadNextListener(this);

		showPages();
		// An empty or missing nextpage extra loads nothing, so the next button stays hidden.
		preRead(intent.getStringExtra("nextpage"));
	}

	@Override
	protected void onDestroy() {
		((JsObjReadNext) JsInterface.getInstance().getJsObject("readnext")).setReadNextListener(null);
		preReadView.destroy();
		super.onDestroy();
	}

	private void showPages() {
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
				+ pages + "</body></html>";
		// The original page URL as base lets relative links and images in the extracted text
		// resolve.
		contentView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}

	private void preRead(String url) {
		// Clears the previous result so the page shown by the last tap can't be appended again
		// while the next one loads.
		preReadBody = null;
		preReadNextUrl = null;
		if (!TextUtils.isEmpty(url)) {
			preReadView.loadUrl(url);
		}
	}

	@Override
	public void onReadNext(final String body, final String nextPageUrl, String title) {
		// Bridge calls arrive off the UI thread, so the fields and the button are changed on the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				preReadBody = body;
				preReadNextUrl = nextPageUrl;
				nextButton.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps that come before a pre-read has delivered a body do nothing.
		if (!TextUtils.isEmpty(preReadBody)) {
			pages.append("<hr/>").append(preReadBody);
			nextButton.setVisibility(View.GONE);
			showPages();
			preRead(preReadNextUrl);
		}
	}

	final class ContentClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Each showPages reloads the whole page, so the night script is rerun after every
			// load.
			if (BrowserPreferences.getInstance().nightMode) {
				JsInterface.getInstance().runJsCodeWithName(view, "readnight");
			}
		}
	}

	final class PreReadClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			boolean mobile = false;
			try {
				// A malformed URL leaves mobile false, so the desktop script is used.
				mobile = QueryParser.isMobileHost(new URL(url).getHost());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// readutils runs first, then the extraction script for the host type, and readnext
			// last, which reports the result through the bridge.
			JsInterface.getInstance().runJsCodeWithName(view, "readutils");
			JsInterface.getInstance().runJsCodeWithName(view, mobile ? "readmobile" : "readpc");
			JsInterface.getInstance().runJsCodeWithName(view, "readnext");
		}
	}
}
