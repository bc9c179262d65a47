package com.mx.garralia.clientviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mx.braretro.MxListView;

import java.util.ArrayList;
import java.util.Enumeration;

import dalvik.system.DexFile;

/**
 * Lists the client view classes of the given packages that extend one of the given classes;
 * a click opens the chosen one.
 */
public class BrowserClientViewListView extends MxListView implements AdapterView.OnItemClickListener {
	private ArrayList<String> packages = new ArrayList<String>();
	private ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private ArrayList<String> excluded = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public BrowserClientViewListView(Context context) {
		super(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public final void addPackage(String name) {
		packages.add(name);
	}

	public final void addClass(Class<?> cls) {
		classes.add(cls);
	}

	public final void excludeClass(String className) {
		excluded.add(className);
	}

	public final void refresh() {
		adapter.clear();
		try {
			DexFile dex = new DexFile(getContext().getPackageCodePath());
			for (Enumeration<String> e = dex.entries(); e.hasMoreElements();) {
				String name = e.nextElement();
				if (accepts(name)) {
					adapter.add(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private boolean accepts(String name) {
		if (excluded.contains(name) || name.indexOf('$') >= 0) {
			return false;
		}
		boolean inPackage = false;
		for (String p : packages) {
			inPackage |= name.startsWith(p + ".");
		}
		if (!inPackage) {
			return false;
		}
		try {
			Class<?> cls = Class.forName(name, false, getContext().getClassLoader());
			for (Class<?> base : classes) {
				if (base.isAssignableFrom(cls) && base != cls
						&& !java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
					return true;
				}
			}
		} catch (Throwable t) {
			// not loadable here
		}
		return false;
	}

	public void openClassName(String className) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openClassName(adapter.getItem(position));
	}
}
