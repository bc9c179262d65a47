/*
 * Edits a text setting in a custom dialog with clear, cancel and OK buttons.
 * onPrepareDialogBuilder inflates the layout, keeps its EditText in a field and prefills it, and
 * onClick(View) works on that field, so it depends on the dialog having been prepared. OK stores
 * the text as both the value and the summary, normalizing it first when the key is the homepage
 * key.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.Logger;

public class ExEditTextPreference extends EditTextPreference implements OnClickListener {

	/**
	 * Set when the dialog is prepared and read by the button handler.
	 */
	private EditText editText;
	public ExEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}
		
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.ex_edittext_preference_dialog, null);
		
		builder.setInverseBackgroundForced(true);
		builder.setView(view);
		

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getDialogTitle());
		
		editText = (EditText) view.findViewById(R.id.message);
		CharSequence text = getText();
		// An empty stored value falls back to the summary; for example, null text with a summary
		// of "abc" starts the input as "abc".
		editText.setText(TextUtils.isEmpty(text) ? getSummary() : text);
		
		
		view.findViewById(R.id.clear).setOnClickListener(this);		
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);
	
	}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		switch (id)
		{
		case R.id.clear:
			// Clear puts in a key-specific default: the fixed home URL for the homepage key,
			// AppConfig's downloads directory for the download-path key, and an empty string
			// otherwise.
			editText.setText(getContext().getString(R.string.default_homepage_setting_key).equals(getKey()) ? "mx://home" :
				getContext().getString(R.string.default_download_path_key).equals(getKey()) ? AppConfig.downloadsDir : "");
			
			break;
		case R.id.cancel:
			
			getDialog().dismiss();	
			
			break;
		case R.id.ok:
			
			String currentValue = editText.getText().toString();
			
			if(getContext().getString(R.string.default_homepage_setting_key).equals(getKey())){
				// Only homepage input goes through AppConfig's normalizeUrl; other keys are stored
				// as typed.
				currentValue = AppConfig.getInstance().normalizeUrl(currentValue);			
			}
			Logger.flush();			
			// setText persists the value, and setSummary shows it on the preference row.
			setText(currentValue);
			setSummary(currentValue);
			
			getDialog().dismiss();	
			
			break;
		}
	}

}
