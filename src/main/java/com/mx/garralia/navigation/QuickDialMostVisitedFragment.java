/*
 * Shows most-visited pages in a cursor-backed list built in code, with centered text shown when
 * the list is empty. Loading runs in LoadMostVisitedTask and is repeated each time the page
 * becomes visible. Tapping a row reads title, url and add_to_qa from the cursor and queues an
 * AddMostVisitedTask. The adapter's cursor is closed in onDestroy.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxListView;
import com.mx.braretro.ThreadManager;
import com.mx.calnovan.Logger;

public class QuickDialMostVisitedFragment extends Fragment implements
		OnItemClickListener {

	MostVisitedAdapter adapter;
	private MxListView listView;
	/**
	 * Bound to the constructing thread and given this fragment.
	 */
	Handler handler = new MostVisitedHandler(this);

	static void showToast(Activity activity) {
		if (activity != null) {
			Toast.makeText(activity, R.string.quick_dial_add_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout contentView = new RelativeLayout(getActivity());
		// Night mode is read once, when the view is created, so a later change only applies after
		// the view is rebuilt.
		contentView.setBackgroundResource(BrowserPreferences.getInstance().nightMode ? R.drawable.dk_bg_applist
				: R.drawable.bg_applist);

		TextView emptyView = new TextView(getActivity());
		LayoutParams emptyViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		emptyViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyView.setLayoutParams(emptyViewLp);
		emptyView.setText(R.string.ac_qd_no_visit);
		emptyView.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.ui_35px));
		// Starts GONE. setEmptyView later switches it on and off as the list gains or loses rows.
		emptyView.setVisibility(View.GONE);
		contentView.addView(emptyView);

		listView = new MxListView(getActivity());
		// With empty from/to arrays, SimpleCursorAdapter binds no columns by mapping, so filling
		// the rows falls to MostVisitedAdapter.
		String[] params = new String[0];
		int[] to = new int[0];
		adapter = new MostVisitedAdapter(this, getActivity(), params, to);
		// The load starts before the adapter is attached to the list. The task receives the
		// fragment, whose adapter field is already set.
		loadMostVisited();

		listView.setAdapter(adapter);
		listView.setClickable(true);

		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.qd_divider_color)));
		listView.setDividerHeight(1);
		listView.setEmptyView(emptyView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);

		contentView.addView(listView);

		Logger.debug();
		return contentView;
	}

	final void loadMostVisited() {
		ThreadManager.getInstance();
		ThreadManager.runTask(new LoadMostVisitedTask(this));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		String msg = "setUserVisibleHint isVisibleToUser=" + isVisibleToUser;
		Logger.debug();
		// Reloading on each show lets pages visited in the meantime appear.
		if (isVisibleToUser) {
			// 刷新列表数据
			loadMostVisited();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SimpleCursorAdapter scAdapter = (SimpleCursorAdapter) parent
				.getAdapter();
		Cursor cursor = scAdapter.getCursor();
		cursor.moveToPosition(position);
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String url = cursor.getString(cursor.getColumnIndex("url"));

		String msg = "onItemClick position=" + position + ";id=" + id + ";title="
				+ title + ";url=" + url;
		Logger.debug();
		// Columns are looked up by name on every click. add_to_qa is passed to the task as an int
		// without interpretation here.
		int addToQa = cursor.getInt(cursor.getColumnIndex("add_to_qa"));

		ThreadManager.getInstance();
		ThreadManager.runQueuedTask(new AddMostVisitedTask(this, addToQa, url, title));
	}

	@Override
	public void onDestroy() {
		// Releases the cursor the adapter holds. It is null if no load has delivered one yet.
		Cursor cursor = adapter.getCursor();
		if (cursor != null)
			cursor.close();

		super.onDestroy();
	}

}
