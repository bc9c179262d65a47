package com.mx.garralia.quickdial;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickDialActivityTest {

	/**
	 * Builds the activity with the edit action; the title and url extras must fill the two edit
	 * fields, and the top bar must show the edit heading, not the add one.
	 */
	@Test
	public void editIntentShowsTheQuickDialInTheFrame() {
		// the quick dial edit intent: action, title, url and id
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickDialActivity.class);
		intent.setAction("com.mx.quickdial.EDIT_QUICKDIAL");
		intent.putExtra("title", "Example");
		intent.putExtra("url", "http://example.com/");
		intent.putExtra("id", 3);
		// setup() runs create, start and resume, so the frame is laid out before its fields are
		// read.
		QuickDialActivity a = Robolectric.buildActivity(QuickDialActivity.class, intent).setup().get();

		EditText title = (EditText) a.getContentLayout().findViewById(R.id.qd_title_edit);
		assertEquals("Example", title.getText().toString());
		assertEquals("http://example.com/",
				((EditText) a.getContentLayout().findViewById(R.id.qd_url_edit)).getText().toString());
		assertEquals(a.getString(R.string.quick_dial_edit_qucik_dial),
				((TextView) a.getTopContentView().findViewById(R.id.title)).getText().toString());
	}
}
