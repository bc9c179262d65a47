/*
 * Lists classes by simple name, with one plain text row per class.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class ClassListAdapter extends BaseAdapter {
	final BrowserClientViewListView listView;

	public ClassListAdapter(BrowserClientViewListView listView, Context context, List classes) {
		super();
		this.listView = listView;
		this.classes = classes;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return classes.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the boxed position rather than the class; callers that need the class read the
		// list directly, as ClassItemClickListener does.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is made for every row, and convertView is never reused.
		TextView test = new TextView(context);
		Class c = (Class) classes.get(position);
		String className = c.getName();
		// 46 is the character code of '.', so the package prefix is cut off: com.mx.garralia.Foo
		// becomes Foo, and a name with no dot stays whole.
		int i = className.lastIndexOf(46);
		if (i >= 0) className = className.substring(i + 1);
		test.setText(className);
		// Rows get a fixed height of 40 pixels.
		test.setHeight(40);
		test.setGravity(Gravity.CENTER_VERTICAL);
		return test;
	}

	List classes;
	Context context;
}
