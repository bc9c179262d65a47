/*
 * View manager that builds each client view by loading the named class at runtime and calling its
 * public constructor, which takes an MxActivity and a BrowserTabCallback; the browser activity is
 * passed for both.
 */
package com.mx.garralia;

import com.mx.braretro.ClientView;
import com.mx.braretro.ContentHost;
import com.mx.braretro.MxActivity;
import com.mx.braretro.ViewHost;
import com.mx.braretro.ViewManager;

import java.lang.reflect.Constructor;

final class ReflectiveViewFactory extends ViewManager {
	final MxBrowserActivity activity;

	ReflectiveViewFactory(MxBrowserActivity browserActivity,
			MxActivity viewAware, ContentHost contentHost, ViewHost viewHost) {
		super(viewAware, contentHost, viewHost);

		activity = browserActivity;
	}

	@Override
	public final ClientView createView(String implClassName) {
		return loadPlugin(implClassName);
	}

	/**
	 * Any failure, such as an unknown class, a missing constructor, a constructor that throws or a
	 * class that is not a BrowserView, is printed and yields null.
	 */
	@SuppressWarnings("unchecked")
	private BrowserView loadPlugin(String implClassName) {
		BrowserView newTab = null;

		try {
			Class presentClass = activity.getClassLoader().loadClass(
					implClassName);
			Class[] args = new Class[2];
			args[0] = MxActivity.class;
			args[1] = BrowserTabCallback.class;
			Constructor constr = presentClass.getConstructor(args);
			newTab = (BrowserView) constr.newInstance(activity, activity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return newTab;
	}
}
