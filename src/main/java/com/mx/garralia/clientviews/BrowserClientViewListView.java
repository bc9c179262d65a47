/*
 * Fills a plain text list with names of classes from the app's own dex file that pass a filter: in
 * one of the added packages, not nested, not excluded, concrete, and a strict subtype of an added
 * base class. Packages, base classes and exclusions must be added before refresh. refresh rebuilds
 * both the name adapter and the parallel classes list so positions line up; clicks go to
 * ClassItemClickListener.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mx.braretro.MxListView;

import java.util.ArrayList;
import java.util.Enumeration;

import dalvik.system.DexFile;

/**
 * Lists the client view classes of the given packages that extend one of the given classes;
 * a click opens the chosen one.
 */
public class BrowserClientViewListView extends MxListView {
	private ArrayList<String> packages = new ArrayList<String>();
	private ArrayList<Class<?>> baseClasses = new ArrayList<Class<?>>();
	/**
	 * Kept in the same order as the adapter's names, so one list position indexes both.
	 */
	ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private ArrayList<String> excluded = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public BrowserClientViewListView(Context context) {
		super(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(adapter);
		setOnItemClickListener(new ClassItemClickListener(this));
	}

	public final void addPackage(String name) {
		packages.add(name);
	}

	public final void addClass(Class<?> cls) {
		baseClasses.add(cls);
	}

	public final void excludeClass(String className) {
		excluded.add(className);
	}

	public final void refresh() {
		adapter.clear();
		classes.clear();
		try {
			// Reads entries from the installed package's code file; any failure is printed and
			// leaves only the classes added before it.
			DexFile dex = new DexFile(getContext().getPackageCodePath());
			for (Enumeration<String> e = dex.entries(); e.hasMoreElements();) {
				String name = e.nextElement();
				Class<?> cls = accepted(name);
				if (cls != null) {
					classes.add(cls);
					adapter.add(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private Class<?> accepted(String name) {
		// Names containing '$' are nested or anonymous classes and are always skipped.
		if (excluded.contains(name) || name.indexOf('$') >= 0) {
			return null;
		}
		boolean inPackage = false;
		for (String p : packages) {
			// The trailing dot stops a package from matching a sibling that shares its prefix,
			// e.g. a.b does not match a.bc.X.
			inPackage |= name.startsWith(p + ".");
		}
		if (!inPackage) {
			return null;
		}
		try {
			// Passing false loads the class without running its static initializers.
			Class<?> cls = Class.forName(name, false, getContext().getClassLoader());
			for (Class<?> base : baseClasses) {
				// The base class itself and abstract classes are refused; the first matching base
				// wins.
				if (base.isAssignableFrom(cls) && base != cls
						&& !java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
					return cls;
				}
			}
		} catch (Throwable t) {
			// not loadable here
		}
		// Reached for classes that cannot be loaded and for those matching no base.
		return null;
	}

	public void openClassName(String className) {
	}
}
