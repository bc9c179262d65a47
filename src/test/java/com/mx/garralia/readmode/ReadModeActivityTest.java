package com.mx.garralia.readmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.mx.cyvonor.JsInterface;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadModeActivityTest {

	@Test
	public void showsTextAndPreReadsNextPage() {
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadModeActivity.class);
		intent.putExtra("title", "Story");
		// No server is started here, so the text comes only from the body extra and the onReadNext
		// call below.
		intent.putExtra("url", "http://127.0.0.1:9/story/1.html");
		intent.putExtra("body", "<p>first part</p>");
		intent.putExtra("nextpage", "http://127.0.0.1:9/story/2.html");
		ReadModeActivity read = Robolectric.buildActivity(ReadModeActivity.class, intent).setup().get();

		WebView content = (WebView) read.findViewById(R.id.read_mode_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("first part"));
		// The next page loads into the separate pre-read view, never into the visible content
		// view.
		assertEquals("http://127.0.0.1:9/story/2.html", shadowOf(read.preReadView).getLastLoadedUrl());
		// the next page has loaded: read mode's scripts run on it and hand back its text
		shadowOf(read.preReadView).getWebViewClient().onPageFinished(read.preReadView, "http://127.0.0.1:9/story/2.html");
		// The page-finished callback is driven by hand because the shadow WebView loads nothing;
		// after it, the pre-read view must have been given a script calling readnext.onReadNext.
		assertTrue(shadowOf(read.preReadView).getLastLoadedUrl().contains("readnext.onReadNext"));
		((JsObjReadNext) JsInterface.getInstance().getJsObject("readnext"))
				.onReadNext("<p>second part</p>", "", "Story");
		// Drained so work posted by onReadNext has run before the button is checked.
		ShadowLooper.idleMainLooper();

		Button next = (Button) read.findViewById(R.id.read_mode_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		// One click appends the second part to the first and hides the button again.
		next.performClick();
		String shown = shadowOf(content).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("first part") && shown.contains("second part"));
		assertEquals(View.GONE, next.getVisibility());
	}
}
