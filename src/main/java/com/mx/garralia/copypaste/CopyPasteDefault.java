/*
 * Selects page text by dragging. ACTION_DOWN stores the start point, and ACTION_UP runs a script
 * that selects the text between start and end. The script's result comes back through
 * onReceiveValue and goes on to onTextSelected.
 */
package com.mx.garralia.copypaste;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mx.garralia.MxBrowserActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android 4.3 and later: the user drags over the text; on release the page
 * selects the text between the two points and hands it back.
 */
public class CopyPasteDefault extends CopyPaste implements ValueCallback<String> {
	/**
	 * Drag start in view pixels; it is still zero if no ACTION_DOWN came first.
	 */
	private float startX;
	private float startY;

	public CopyPasteDefault(Context context, MxBrowserActivity activity, WebView webView) {
		super(context, activity, webView);
	}

	@Override
	public boolean handleTouch(MotionEvent ev, Context context) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			webView.evaluateJavascript(selectScript(startX, startY, ev.getX(), ev.getY()), this);
			break;
		}
		return true;
	}

	/**
	 * Divides by devicePixelRatio, so x 300 at ratio 2 becomes 150 CSS pixels. The carets are
	 * ordered so a backward drag selects the same span, and a point off text yields an empty
	 * string.
	 */
	static String selectScript(float x1, float y1, float x2, float y2) {
		return "(function(){var r=window.devicePixelRatio||1;"
				+ "var a=document.caretRangeFromPoint(" + x1 + "/r," + y1 + "/r);"
				+ "var b=document.caretRangeFromPoint(" + x2 + "/r," + y2 + "/r);"
				+ "if(!a||!b){return '';}"
				+ "var s=window.getSelection();s.removeAllRanges();var g=document.createRange();"
				+ "if(a.compareBoundaryPoints(Range.START_TO_START,b)<=0){g.setStart(a.startContainer,a.startOffset);g.setEnd(b.startContainer,b.startOffset);}"
				+ "else{g.setStart(b.startContainer,b.startOffset);g.setEnd(a.startContainer,a.startOffset);}"
				+ "s.addRange(g);return s.toString();})()";
	}

	@Override
	public void onReceiveValue(String value) {
		// evaluateJavascript hands back JSON, such as a quoted, escaped string. Wrapping it in
		// brackets lets JSONArray unescape it, and null or a parse error gives null.
		String text = null;
		if (value != null && !"null".equals(value)) {
			try {
				text = new JSONArray("[" + value + "]").getString(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		onTextSelected(text);
	}
}
