/*
 * Form for adding or editing a quick dial entry. The intent's action picks the header text and,
 * for the edit action, fills the title and URL fields from extras. Save, cancel and suggestion
 * clicks are handled by separate listener objects that are given this activity.
 */
package com.mx.garralia.navigation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;

public class MxAddManuallyActivity extends MxActivity {

    private TextView titleView;

    private View okButton;
    private View cancelButton;
    private String initialTitle = "";
    String  initialUrl = "";
    /**
     * Id from the intent's "id" extra, or -1 when the extra is absent.
     */
    int quickDialId = -1;
    String action = "";
    EditText titleEdit;
    AutoCompleteTextEditor urlEdit;
    MxActivity activity;

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
	setContentView(R.layout.quickdial_add_view);
	// A null action, or any action other than the two below, leaves the fields empty and keeps the
	// header from the layout.
	action = getIntent().getAction();
	quickDialId = getIntent().getIntExtra("id", -1);

	titleEdit = (EditText) findViewById(R.id.qd_title_edit);
	titleView = (TextView) findViewById(R.id.qd_add_add_edit_title);
    activity = this;
	
	urlEdit = (AutoCompleteTextEditor) findViewById(R.id.qd_url_edit);

	// When editing, fill the fields with the existing quick dial.
	if (action != null) {
	    if (action.equals("com.mx.quickdial.EDIT_QUICKDIAL")) {
			// The edit action expects both "title" and "url" extras, since they are trimmed
			// directly. Surrounding whitespace is dropped before display.
			initialTitle = getIntent().getStringExtra("title").trim();
			initialUrl = getIntent().getStringExtra("url").trim();
			titleEdit.setText(initialTitle);
			urlEdit.setText(initialUrl);
			titleView.setText(R.string.quick_dial_edit_qucik_dial);
	    } else if (action.equals("com.mx.quickdial.ADD_QUICKDIAL")) {
			titleView.setText(R.string.bp_contextmenu_add_quick_dial);
	    }
	}
	urlEdit.setOnItemClickListener(new SuggestionItemClickListener(this));
	okButton = findViewById(R.id.qd_ok);
	cancelButton = findViewById(R.id.qd_cancel);
	okButton.setOnClickListener(new SaveClickListener(this));
	cancelButton.setOnClickListener(new CancelClickListener(this));
    }
    @Override
    protected void setupUI() {
    }
    @Override
    protected void initMainMenu(MenuPopup menu) {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the activity. Every other key returns false here without reaching the
		// superclass handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			result = true;
		}
		return result;
    }
}
