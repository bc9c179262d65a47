/*
 * Screenshot entry point. For the tab menu, it snapshots the current client view and passes the
 * snapshot, the view, the activity's main frame and the web scroll offsets to a custom_ex class
 * loaded from the addon package. Any other point runs the base behavior with no params.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.braretro.ClientView;
import com.mx.braretro.MxActivity;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public final class ScreenshotAddon extends IntentComponentEntry {
	
	@Override
	public final void execute(Context context, HashMap params) {
		if(this.pointName.equals("c_menu_tab")) {
			AndroidAddon android_addon = (AndroidAddon)this.getAddon();
			String custom_main_class = android_addon.getMetaDataString("custom_ex");
			// Nothing happens unless the addon names a custom_ex class and the context is an
			// MxActivity, which supplies the main frame.
			if(custom_main_class != null && (context instanceof MxActivity)){
				try {
					MxActivity activity = (MxActivity)context;
					Context rom_context = android_addon.getContext().createPackageContext(android_addon.getId(), Context.CONTEXT_IGNORE_SECURITY|Context.CONTEXT_INCLUDE_CODE);
					ClassLoader cl = rom_context.getClassLoader();
					Class<?> clazz = cl.loadClass(custom_main_class);
					ClientView clientView = (ClientView)params.get("clientview");
					// Offsets stay 0 for client views that are not web views; for a web view
					// scrolled 300 pixels down they become 0 and 300.
					int x_offset = 0;
					int y_offset = 0;
					if(clientView instanceof MxWebClientView) {
						WebView webview = ((MxWebClientView)clientView).getWebView();
						x_offset = webview.getScrollX();
						y_offset = webview.getScrollY();
					} 
					
					// The snapshot can be a Picture or a Bitmap, and the custom class must offer
					// the matching six-argument constructor; any other result is ignored.
					Object snapshot = clientView.clientSnapshot(true);
					if(snapshot instanceof Picture) {
						Constructor<?> cons = clazz.getConstructor(new Class<?>[] { Context.class, ViewGroup.class, View.class, Picture.class, int.class, int.class});
						cons.newInstance(rom_context, activity.getMainFrame(), clientView.getView(),(Picture)snapshot, x_offset, y_offset);
					} else if(snapshot instanceof Bitmap) {
						Constructor<?> cons = clazz.getConstructor(new Class<?>[] { Context.class, ViewGroup.class, View.class, Bitmap.class, int.class, int.class});
						cons.newInstance(rom_context, activity.getMainFrame(), clientView.getView(),(Bitmap)snapshot, x_offset, y_offset);
					}
				} catch (Exception e) {
					// Any failure, such as a missing class or constructor, is printed, and the
					// click does nothing more.
					e.printStackTrace();
				}
			}
		} else {
			// Params are dropped here, whereas ReadLaterAddon forwards them to the base class.
			super.execute(context, null);
		}
	}

}
