/*
 * Maps URLs to the client view that a browser tab should host. It keeps an ordered list of
 * TabRecord entries that come either from add-on extension points named main_view or from
 * addTabView calls. init must run first: it binds the activity, creates the list, subscribes to
 * add-on package broadcasts and loads registered add-ons. createClientView takes the first record
 * whose url is a prefix of, or a regex matching, the requested URL, then builds the view by
 * reflection from a class name or through the add-on. Unmatched URLs fall back to an image
 * thumbnail class for data:image URLs, or to the default class otherwise.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.addons.AndroidAddon;
import com.mx.garralia.addons.TabViewExPoint;
import com.mx.garralia.addons.TabViewExPoint.BrowserClientViewWrapper;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class TabViewAddonManager implements ActionReceiver {
	/**
	 * Created lazily on the first getInstance call and then shared.
	 */
	private static TabViewAddonManager instance = null;

	private MxBrowserActivity activity;
	/**
	 * The order of records decides which one wins when several match a URL. The list is null until
	 * init runs.
	 */
	ArrayList tabViews = null;
	/**
	 * Class name used when no record matches, and as the retry target when building a view fails.
	 * It stays null until setDefaultClientView is called.
	 */
	private String defaultClientView = null;

	public static TabViewAddonManager getInstance() {
		if (instance == null) {
			instance = new TabViewAddonManager();
		}
		return instance;
	}

	/**
	 * Must run before anything touches tabViews. Calling it again starts over with a new, empty
	 * list.
	 */
	public final void init(MxBrowserActivity parentActivity) {
		activity = parentActivity;

		this.tabViews = new ArrayList();
		// These subscriptions let onReceiveAction add or drop add-on records as packages come and
		// go.
		BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		loadTabViewAddons();
	}

	public final void setDefaultClientView(String viewName) {
		defaultClientView = viewName;
	}

	private void loadTabViewAddons() {
		ArrayList entries = AddonRegistry.getInstance().getComponentEntries();
		for (int i = 0; i < entries.size(); i++) {
			AddonExPoint entry = (AddonExPoint) entries.get(i);
			// Only entries at the main_view point that are TabViewExPoint instances become
			// records.
			if (entry.getPointName().equals("main_view") && entry instanceof TabViewExPoint) {
				addTabViewAddon((TabViewExPoint) entry);
			}
		}
	}

	/**
	 * The record is titled with the extension's main view name and keyed by its view URL. tabView
	 * is set, so lookups build the view through the add-on. The record is skipped when the name is
	 * empty or an existing record already has the same url, so the first registration of a URL
	 * wins.
	 */
	private void addTabViewAddon(TabViewExPoint entry) {
		boolean shouldAdd = false;
		String clientViewName = entry.getMainViewExName();
		if (!TextUtils.isEmpty(clientViewName)) {
			TabRecord tabviewData = new TabRecord(this);
			tabviewData.title = clientViewName;
			tabviewData.url = entry.getViewUrl();
			tabviewData.tabView = entry;
			shouldAdd = true;
			for (int i = 0; i < this.tabViews.size(); i++) {
				if (((TabRecord) this.tabViews.get(i)).url.equals(tabviewData.url)) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				this.tabViews.add(tabviewData);
			}
		}
	}

	/**
	 * Registers a built-in view: title holds the class name that createView loads, and tabView
	 * stays null. There is no duplicate-URL check, so an earlier record with the same url still
	 * wins lookups.
	 */
	public final void addTabView(String title, String url) {
		TabRecord tabviewData = new TabRecord(this);
		tabviewData.title = title;
		tabviewData.url = url;
		this.tabViews.add(tabviewData);
	}
	
	/**
	 * Loading, lookup and constructor failures all surface as the declared checked exceptions,
	 * which createClientView catches.
	 */
	private View createView(Context context, String name) 
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, 
    NoSuchMethodException, InvocationTargetException {
	    Class<?> clazz = context.getClassLoader().loadClass(name);
	    // The target class needs a public constructor taking (MxActivity, BrowserTabCallback); the
	    // activity fills both arguments.
	    Constructor<?> constructor = clazz.getConstructor(new Class[]{
	            MxActivity.class,
	            BrowserTabCallback.class
	    });
	    Object view = constructor.newInstance(new Object[] {
	        activity,
	        activity
	    });
	    
	    // A result that is not a View throws ClassCastException here, and callers cast it again to
	    // MxBrowserClientView.
	    return (View)view;
	}

	/**
	 * the class of the client view createClientView makes for the url; null for an add-on's view
	 */
	public final String getClientViewName(String url) {
		// An empty or null url skips the scan and goes straight to the fallback below.
		for (int i = 0; !TextUtils.isEmpty(url) && i < this.tabViews.size(); i++) {
			TabRecord m = (TabRecord) this.tabViews.get(i);
			if (url.startsWith(m.url) || url.matches(m.url)) {
				// Add-on records return null because their view is not built from a class name.
				return m.tabView == null ? m.title : null;
			}
		}
		// Mirrors the fallback in createClientView. A null or empty url returns defaultClientView,
		// since neither can start with data:image.
		return url != null && url.startsWith("data:image") ? "com.mx.garralia.clientviews.MxImageThumbNailView" : this.defaultClientView;
	}

	/**
	 * Returns null when building fails and no default is set, or when the default retry also fails
	 * while primaryFlag is off.
	 */
	public final MxBrowserClientView createClientView(String url) {
		MxBrowserClientView tabView = null;
		try {
			if (!TextUtils.isEmpty(url)) {
				TabRecord record = null;
				for (int i = 0; i < this.tabViews.size(); i++) {
					TabRecord m = (TabRecord) this.tabViews.get(i);
					// Same matching rule as getClientViewName, and the first match wins.
					if (url.startsWith(m.url) || url.matches(m.url)) {
						record = m;
						break;
					}
				}
				
				if (record != null) {
				    // A null tabView marks a record made by addTabView, whose title is a class
				    // name.
				    if (record.tabView == null) {
				        tabView = (MxBrowserClientView)createView(activity, record.title); 
				    } else {
				        TabViewExPoint entry = record.tabView;
		                MxBrowserActivity context = activity;
		                MxBrowserActivity callback = activity;
		                AndroidAddon addon = (AndroidAddon) entry.getAddon();
		                // The add-on inflates its own view for the main-view name. The wrapper
		                // presents it as an MxBrowserClientView labelled with the add-on's label,
		                // with the activity as both context and callback.
		                View view = addon.createView(entry.getMainViewExName());
		                String title = addon.getLabel();
		                tabView = new BrowserClientViewWrapper(context, view, title, callback);
				    }
				} else {
					if (url.startsWith("data:image")) {
						tabView = (MxBrowserClientView)createView(activity, "com.mx.garralia.clientviews.MxImageThumbNailView");
					} else {
						tabView = (MxBrowserClientView)createView(activity, this.defaultClientView);
					}
				}
			} else {
				tabView = (MxBrowserClientView)createView(activity, this.defaultClientView);
			}
		} catch (Exception error) {
            // Catches every failure above, including ClassCastException from the casts. The
            // default class is tried once more even when it was the one that failed.
            error.printStackTrace();
            
            if (defaultClientView != null && tabView == null) {
                try{
                    tabView = (MxBrowserClientView)createView(activity, this.defaultClientView);
                } catch (Exception e) {
                    // With primaryFlag set, a failed retry is raised as IllegalArgumentException
                    // instead of returning null.
                    if (AppConfig.getInstance().primaryFlag){
                        throw new IllegalArgumentException("cant create client view");
                    }
                    error.printStackTrace();
                }
			}
		}
		return tabView;
	}

    @Override
    public final void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = null;
        if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED") 
                || action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")){
            // The package extra names the add-on whose id is compared during removal.
            pkg = intent.getStringExtra("package");
        } 
        if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED")) {
            // A main view found for the package is added only when it is a TabViewExPoint, and
            // only after addTabViewAddon's duplicate-URL check.
            AddonExPoint point = AddonHelper.findMainView(pkg);
            if (point != null && point instanceof TabViewExPoint) {
                addTabViewAddon((TabViewExPoint)point);
            }
        } else if (action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
            // Each outer pass runs the inner scan for the first record whose add-on id equals pkg
            // and removes it. The outer bound is read again each pass, so it shrinks as records
            // go. For example, with three records, two of them from the package, passes 0 and 1
            // each remove one, then 2 < 1 ends the loop.
            for (int i=0;i<tabViews.size();i++) {
                TabRecord record = null;
                for (int j=0;j<tabViews.size();j++) {
                    record = (TabRecord)tabViews.get(j);
                    if (record.tabView!=null && record.tabView.getAddon().getId().equals(pkg)){
                        break;
                    }
                    // Reset so that a scan ending with no match leaves record null and removes
                    // nothing.
                    record = null;
                }
                if (record != null) {
                    tabViews.remove(record);
                }
            }
        }
    }
}
