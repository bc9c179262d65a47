package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 用来把view嵌入到tab view中去执行
 *
 */
public final class TabViewExPoint extends IntentComponentEntry {
	public TabViewExPoint () {
		
	}
	
	@Override
	public final void execute(Context contest, HashMap params) {
		// getViewUrl throws if main_view_ex is missing, so in that case the activity is never
		// started.
		String url = getViewUrl();
		Intent intent = new Intent("com.mx.garralia.OPEN_CURRENT");
		intent.setData(Uri.parse(url));
		intent.setClass(contest, MxBrowserActivity.class);
		intent.putExtra("appid", "com.mx.garralia.local");
		contest.startActivity(intent);
	}

	
	public final String getViewUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("mx://");
		builder.append(addon.getId()).append("/").append(getMainViewExName());
		return builder.toString();
	}
	
	public final String getMainViewExName() {
		// Requires the owning addon to be an AndroidAddon, or the cast fails.
		AndroidAddon android_addon = (AndroidAddon)super.getAddon();
		ApplicationInfo ai = android_addon.appInfo;
		String value_key = null;
		if(ai.metaData != null) {
			value_key = ai.metaData.getString("main_view_ex");
		}
		// A missing or empty value means no tab view is declared, which throws.
		if(TextUtils.isEmpty(value_key)) {
			throw new IllegalStateException("implement tab view not set");
		}
		return value_key;
	}

	/**
	 * Client view that hosts at most one addon-supplied view and routes navigation, lifecycle and
	 * key calls to it.
	 */
	public static class BrowserClientViewWrapper extends MxBrowserClientView implements ActionReceiver  {
		private View tabView = null;
		String title = null;
		
		/**
		 * Registers for TAB_VIEW_STATUS_UPDATE broadcasts right away, and only destory
		 * unregisters, so each wrapper keeps receiving them until it is destroyed.
		 */
		public BrowserClientViewWrapper(MxActivity activity, View implView, String title, BrowserTabCallback callback) {
			super(activity, callback, 0);
			this.title = title;
			if(implView != null) {
				tabView = implView;
				this.addView(implView);
			}
			BroadcastManager.getInstance().register("com.mx.intent.broadcast.TAB_VIEW_STATUS_UPDATE", this);
		}

		public BrowserClientViewWrapper(MxActivity activity,BrowserTabCallback callback) {
			// Starts without a hosted view; restore can load one later from saved state.
			this(activity, null, null, callback);
		}
		
		/**
		 * Loading a url does nothing in this wrapper, because the content comes from the hosted
		 * view.
		 */
		@Override
		protected void doLoadUrl(String url) {
		}

		@Override
		public String getTitle() {
			// Reads the title from the hosted view's getTitle and caches it; if that call fails,
			// the last cached or constructor title is returned.
			if (tabView != null) {
				try {
					title = (String) ReflectionUtils.invoke(tabView, "getTitle", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
				}
				return title;
			} else {
				return title;
			}

		}
		
		@Override
		public void stopLoading() {
			// The base stopLoading runs only when the reflective call fails, and not at all when
			// no view is hosted.
			if(tabView != null) {
				try {
					ReflectionUtils.invoke(tabView, "stopLoading", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
					super.stopLoading();
				}
			}
		}
		
		@Override
		public boolean canForward() {
			// The result is true if either the hosted view or the base class can go forward, with
			// the hosted view asked first.
			boolean can_forward_remote = canForwardRemote();
			if(!can_forward_remote) {
				return super.canForward();
			}
			return can_forward_remote;
		}
		
		/**
		 * Returns false when no view is hosted or the reflective call fails.
		 */
		private boolean canForwardRemote() {
			boolean can_forward = false;
			if(tabView != null) {
				try {
					can_forward = (Boolean) ReflectionUtils.invoke(tabView, "canForward", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
				}
			}
			return can_forward;
		}
		
		private boolean canGoBackRemote() {
			boolean can_back = false;
			if(tabView != null) {
				try {
					can_back = (Boolean) ReflectionUtils.invoke(tabView, "canGoBack", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
				}
			}
			return can_back;
		}
		
		@Override
		public boolean canGoBack() {
			boolean can_back = canGoBackRemote();
			if(!can_back) {
				return super.canGoBack();
			}
			return can_back;
		}
		

		/**
		 * Follows the same rule as stopLoading: the base onActive runs only when the reflective
		 * call fails.
		 */
		@Override
		public void onActive() {
			if(tabView != null) {
				try {
					ReflectionUtils.invoke(tabView, "onActive", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
					super.onActive();
				}
			}
		}
		
		@Override
		public void onDeActive() {
			if(tabView != null) {
				try {
					ReflectionUtils.invoke(tabView, "onDeActive", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
					super.onDeActive();
				}
			}
		}
		
		
		@Override
		public void goBack() {
			// Unlike the can-go queries, the navigation calls throw when no view is hosted.
			if(tabView == null ) {
				throw new IllegalStateException("make sure tab view implement has loaded");
			}
			try {
				// Uses the hosted view's history first; if that view reports none or the call
				// fails, the base goBack runs.
				if(this.canGoBackRemote()) {
					ReflectionUtils.invoke(tabView, "goBack", null, null);
				} else {
					super.goBack();
				}
			} catch (ReflectException e) {
				e.printStackTrace();
				super.goBack();
			}
		}
		
		@Override
		public void goForward() {
			if(tabView == null ) {
				throw new IllegalStateException("make sure tab view implement has loaded");
			}
			try {
				if(this.canForwardRemote()) {
					ReflectionUtils.invoke(tabView, "goForward", null, null);
				} else {
					super.goForward();
				}
			} catch (ReflectException e) {
				e.printStackTrace();
				super.goForward();
			}
		}

		@Override
		public void destory() {
			super.destory();
			BroadcastManager.getInstance().unregister(this);
		}
		
		@Override
		public void saveState(Bundle outstate) {
			super.saveState(outstate);
			Bundle new_bundle = outstate;
			// Only a hosted view's title, package and class are written, and restore rebuilds the
			// view from the package and class names.
			if(tabView != null) {
				new_bundle.putString("title", title);
				new_bundle.putString("pkg_name", tabView.getContext().getPackageName());
				new_bundle.putString("view_name", tabView.getClass().getName());
			}
		}
		
		@Override
		public boolean restore(Bundle savedInstanceState) {
			// Returns true only if the view could be rebuilt from the saved names and attached;
			// otherwise the wrapper stays empty.
			super.restore(savedInstanceState);
			Bundle new_bundle = savedInstanceState;
			this.title = new_bundle.getString("title");
			String pkg_name = new_bundle.getString("pkg_name");
			String view_name = new_bundle.getString("view_name");
			
			View implView = loadRemoteView(pkg_name, view_name);
			
			if(implView != null) {
				this.tabView = implView;
				this.addView(implView);
				return true;
			}
			return false;

		}
		
		/**
		 * Loads the class from the named package with that package's code included and calls its
		 * one-argument Context constructor. It returns null on any failure, such as a missing
		 * package, class or constructor.
		 */
		private View loadRemoteView(String pkgName, String viewName) {
			View implView = null;
			try {
				Context remote_context = getContext().createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
				ClassLoader cl = remote_context.getClassLoader();
				Class<?> clazz = cl.loadClass(viewName);
				Constructor<?> cons = clazz.getConstructor(new Class<?>[]{ Context.class});
				implView = (View) cons.newInstance(remote_context);
			} catch (Exception e) {
				e.printStackTrace();
				
			} 
			return implView;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A hosted view receives every key event, and its answer is returned as it is.
			if(tabView != null) {
				return tabView.onKeyDown(keyCode, event);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		@Override
		public void onReceiveAction(Context context, Intent intent) {
			String action  = intent.getAction();
			if(action.equals("com.mx.intent.broadcast.TAB_VIEW_STATUS_UPDATE")) {
				String event_type = intent.getStringExtra("event");
				if(!TextUtils.isEmpty(event_type)) {
					// "start" reports an icon update for the current url with no icon.
					if(event_type.equals("start")) {
						getClientViewListener().onUrlIconUpdated(getUrl(),null, false);
					} else if(event_type.equals("finish")) {
						BrowserTabCallback listener = this.getClientViewListener();
						this.getUrl();
						// "finish" turns fullscreen off through the tab callback.
						listener.onFullscreenChanged(false);
					} else if(event_type.equals("view_change") && this.isActive()) {
						this.getActivity().onClientViewActivised(this);
						this.updateToolbarStatus();
					}
				}
				else {
					// Without an event extra, the intent is treated as a progress update; a
					// missing or 0 progress is skipped, while progress 40, for example, is passed
					// on.
					int progress = intent.getIntExtra("progress", 0);
					if(progress != 0) {
						getClientViewListener().onTabStateChanged(progress, false);					
					}
				}

			}
		}
	}
}
