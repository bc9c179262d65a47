/*
 * Form that collects a title and URL for a quick-dial entry, either a new one or one being edited
 * whose values come from the host activity's intent. The URL field offers suggestions with search
 * turned off, and picking one fills the fields. Saving validates both fields, prefixes a scheme
 * when needed and hands the pair to a queued AddQuickDialTask. That task gets this fragment, and
 * with it isEditMode, editingId and the handler.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.R;
import com.mx.garralia.AutoCompleteAdapter;
import com.mx.garralia.SuggestionItem;
import com.mx.braretro.ThreadManager;
import com.mx.calnovan.Logger;

public class QuickDialAddManuallyFragment extends Fragment implements
		OnClickListener, OnItemClickListener {

	EditText titleEdit;
	private AutoCompleteTextEditor urlEditor;
	/**
	 * Created at field initialisation, so it is bound to the thread that constructs the fragment.
	 * It receives this fragment.
	 */
	Handler handler = new ManuallyFragmentHandler(this);

	/**
	 * isEditMode and editingId are only set in onCreateView when the intent carries the edit
	 * action. editingId stays 0 if the "id" extra is missing.
	 */
	boolean isEditMode = false;
	int editingId = 0;

	/**
	 * The null check lets callers pass getActivity() after the fragment has been detached without
	 * crashing.
	 */
	static void showToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container.
		View contentView = inflater.inflate(R.layout.quickdial_add_manually,
				null);

		titleEdit = (EditText) contentView.findViewById(R.id.add_title);
		titleEdit.setBackgroundResource(R.drawable.add_item_bg);

		urlEditor = (AutoCompleteTextEditor) contentView
				.findViewById(R.id.add_url);
		urlEditor.initAdapter(); // 加载URL的补全功能
		((AutoCompleteAdapter) urlEditor.getAdapter()).setSearchEnabled(false);
		urlEditor.setOnItemClickListener(this);

		Button saveButton = (Button) contentView.findViewById(R.id.add_button);
		saveButton.setBackgroundResource(R.drawable.btn_addtogroup_confirm);
		saveButton.setOnClickListener(this);

		contentView.setOnTouchListener(new ManuallyTouchListener(this));

		Intent intent = getActivity().getIntent();
		if (intent.getAction().equals("com.mx.quickdial.EDIT_QUICKDIAL")) {
			titleEdit.setText(intent.getStringExtra("title"));
			urlEditor.setText(intent.getStringExtra("url"));

			isEditMode = true;
			editingId = intent.getIntExtra("id", 0);

			saveButton.setText(R.string.ac_qd_first_edit);
		}

		return contentView;
	}

	@Override
	public void onClick(View v) {

		Logger.debug();

		// The title is checked first, so when both fields are empty only the title shows an error
		// and takes focus.
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			titleEdit.setError(getString(R.string.up_msg_err_no_title));
			titleEdit.requestFocus();
			return;
		}

		String url = urlEditor.getText().toString().trim();
		if (TextUtils.isEmpty(url)) {
			urlEditor.setError(getString(R.string.up_msg_err_no_url));
			urlEditor.requestFocus();
			return;
		}

		if (!url.startsWith("mx://") && !url.startsWith("http")) {
			url = "http://" + url;
		}

		ThreadManager.getInstance();
		ThreadManager.runQueuedTask(new AddQuickDialTask(QuickDialAddManuallyFragment.this, title, url));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SuggestionItem item = (SuggestionItem) urlEditor.getAdapter().getItem(position);

		// A suggestion with a URL fills both fields and moves focus to the title. One without a
		// URL has its text in title, and that text goes into the URL field.
		if (!TextUtils.isEmpty(item.url)) {
			// 使用输入的地址自动匹配的结果时，标题自动填入到标题栏。
			titleEdit.setText(item.title);
			urlEditor.setText(item.url);

			titleEdit.requestFocus();
		} else {
			urlEditor.setText(item.title);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		Logger.debug();

		// Stale error popups are cleared when the page is hidden. Before onCreateView runs the
		// views are null, so clearing is skipped.
		if (!isVisibleToUser) {
			// 当此fragment离开可视范围时，重置编辑框状态
			if (titleEdit != null) {
				titleEdit.setError(null);
			}

			if (titleEdit != null) {
				urlEditor.setError(null);
			}
		}
	}

}
