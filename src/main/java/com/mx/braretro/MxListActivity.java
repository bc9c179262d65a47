package com.mx.braretro;

import android.widget.ListView;

/**
 * An MxActivity showing a list; the list takes the focus once it is set.
 */
public abstract class MxListActivity extends MxActivity {
	ListView listView;

	public void setListView(ListView lv) {
		listView = lv;
		lv.post(new FocusAvailableRunnable(this));
	}

	public ListView getListView() {
		return listView;
	}
}
