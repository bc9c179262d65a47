/*
 * Collects a dialog's title, message, button texts and listeners, and either list items or a
 * custom view, through chained setters; create then builds an MxAlertDialog from them. create
 * inflates mx_dialog_layout, fills each part that has content, hides the rest with GONE and adds
 * the tree as the dialog's content. Item and button clicks go to listener classes that are given
 * both this builder and the dialog, and the listener fields and choiceItems are package-visible.
 * Each create call inflates a fresh layout and overwrites the stored view fields.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.R;

public class MxAlertDialogBuilder {

    private String title;
    private String message;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private FrameLayout listContainer;
    private View customView;
    ChoiceItems choiceItems;
    OnClickListener positiveListener;
    OnClickListener neutralListener;
    OnClickListener negativeListener;
    private OnCancelListener cancelListener;
    private FrameLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Used for resources and inflation; create also builds the dialog with this context.
     */
    private Context context;

	public MxAlertDialogBuilder(Context context) {
		this.context = context;
	}
	
	public final MxAlertDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	public final MxAlertDialogBuilder setMessage(int message) {
		this.message = (String) context.getText(message);
		return this;
	}

	/**
	 * Both custom view setters store the same field; a list set through setAdapter,
	 * setSingleChoiceItems or setItems replaces this view in create.
	 */
	public final MxAlertDialogBuilder setCustomView(View view) {
		customView = view;
		return this;
	}
	public final MxAlertDialogBuilder setCustomView2(View view) {
		customView = view;
		return this;
	}

	public final MxAlertDialogBuilder setPositiveButton(int text, final OnClickListener listener) {
		positiveText = context.getString(text);
		positiveListener = listener;
		return this;
	}

	public final MxAlertDialogBuilder setPositiveButton(String text, final OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public final MxAlertDialogBuilder setNeutralButton(int text, final OnClickListener listener) {
		neutralText = context.getString(text);
		neutralListener = listener;
		return this;
	}

	public final MxAlertDialogBuilder setNegativeButton(int text, final OnClickListener listener) {
		negativeText = context.getString(text);
		negativeListener = listener;
		return this;
	}

	public final MxAlertDialogBuilder setNegativeButton(String text, final OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public final MxAlertDialogBuilder setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
		return this;
	}

	public final MxAlertDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	public final MxAlertDialogBuilder setTitle(int title){
		this.title = context.getString(title);
		return this;
	}

	// -1 means no item is preselected
	public final MxAlertDialogBuilder setAdapter(ListAdapter adapter, OnClickListener listener) {
		choiceItems = new ChoiceItems(adapter, -1, listener);
		return this;
	}
	
	
	/**
	 * The selected index is passed to the adapter and also used as the list's initial selection.
	 */
	public final MxAlertDialogBuilder setSingleChoiceItems(String[] strings, int selected, OnClickListener listener) {
		choiceItems = new ChoiceItems(new SingleChoiceAdapter(context, strings, selected),
				selected, listener);
		return this;
	}

	/**
	 * choiceItems holds one list at a time, so the last of setAdapter, setSingleChoiceItems or
	 * setItems wins.
	 */
	public final MxAlertDialogBuilder setItems(CharSequence[] strings, OnClickListener listener) {
		choiceItems = new ChoiceItems(new ArrayAdapter<CharSequence>(context, R.layout.select_dialog_item, strings),
				-1, listener);
		return this;
	}
	
	/**
	 * Items come from the entries_default_home string array resource.
	 */
	public final MxAlertDialogBuilder setItems(OnClickListener listener){
		String[] item = context.getResources().getStringArray(R.array.entries_default_home);
		choiceItems = new ChoiceItems(new ArrayAdapter<CharSequence>(context, R.layout.select_dialog_item, item),
                -1, listener);
		return this;
	}

	/**
	 * Call after the setters; values set later are not reflected in a dialog already created.
	 */
	public final MxAlertDialog create() {
		final MxAlertDialog dialog = new MxAlertDialog(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (FrameLayout)inflater.inflate(R.layout.mx_dialog_layout, null);
		contentLayout = (LinearLayout)rootLayout.findViewById(R.id.dialog_content_layout);
		
		// TextUtils.isEmpty treats null and empty alike, so an unset title or message is hidden.
		if (!TextUtils.isEmpty(title)) {
			((TextView)contentLayout.findViewById(R.id.dialog_title)).setText(title);
		} else {
			((TextView)contentLayout.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(message)) {
			((TextView)contentLayout.findViewById(R.id.dialog_msg)).setText(message);
		} else {
			((TextView)contentLayout.findViewById(R.id.dialog_msg)).setVisibility(View.GONE);
		}

		// The ListView is used as the custom view even when the adapter is null, in which case it
		// is left empty and unconfigured.
		if (choiceItems != null) {
			final ListView list = new ListView(context);

			if (choiceItems.getAdapter() != null) {
				list.setAdapter(choiceItems.getAdapter());
				// getSelection is -1 for setAdapter and setItems.
				list.setSelection(choiceItems.getSelection());
				list.setOnItemClickListener(new ItemClickListener(this, dialog));
				list.setCacheColorHint(context.getResources().getColor(R.color.translucent_black));
				list.setDivider(context.getResources().getDrawable(R.color.mx_alert_divider));
				list.setDividerHeight(1);
			}
			customView =  list;
		}

		listContainer = (FrameLayout)contentLayout.findViewById(R.id.dialog_list_container);
		// The container is hidden only when there is neither a list nor a custom view.
		if (customView != null) {
			listContainer.addView(customView);
		} else {
			listContainer.setVisibility(View.GONE);
		}

		positiveButton = (Button)contentLayout.findViewById(R.id.button_positive);
		// A button with text but a null listener is still shown, just without a click listener
		// attached; the same holds for the neutral and negative buttons.
		if (!TextUtils.isEmpty(positiveText)) {
			positiveButton.setText(positiveText);
			if (positiveListener != null) {
				positiveButton.setOnClickListener(new PositiveClickListener(this, dialog));
			}
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		neutralButton = (Button)contentLayout.findViewById(R.id.button_neutral);
		if (!TextUtils.isEmpty(neutralText)) {
			neutralButton.setText(neutralText);
			if(neutralListener != null){
				neutralButton.setOnClickListener(new NeutralClickListener(this, dialog));
			}
		}else {
			neutralButton.setVisibility(View.GONE);
		}
		negativeButton = (Button)contentLayout.findViewById(R.id.button_negative);
		if (!TextUtils.isEmpty(negativeText)) {
			negativeButton.setText(negativeText);
			if (negativeListener != null) {
				negativeButton.setOnClickListener(new NegativeClickListener(this, dialog));
			}
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		} 
		
		// The root fills the dialog's width and wraps its content's height.
		dialog.addContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return dialog;
	}
}
