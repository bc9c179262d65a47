/*
 * Handler that receives a WebView in the message object. When the read-later addon names a
 * custom_ex class in its meta-data, it loads that class from the addon's package and constructs it
 * with that package's context and the WebView.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

final class CustomExHandler extends Handler {
	final ReadLaterAddon owner;
	
	CustomExHandler(ReadLaterAddon addon) {
		owner = addon;
	}

	@Override
	public final void handleMessage(Message msg) {
		WebView webView = (WebView) msg.obj;
		AndroidAddon android_addon = (AndroidAddon) owner.getAddon();
		String custom_ex_name = android_addon.getMetaDataString("custom_ex");
		if (custom_ex_name != null) {
			try {
				// The package context is created with the addon's code included, so its class
				// loader can load classes shipped in the addon package; any failure is printed and
				// the message is dropped.
				Context rom_context = webView.getContext().createPackageContext(android_addon.getId(),
						Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
				ClassLoader cl = rom_context.getClassLoader();
				Class<?> clazz = cl.loadClass(custom_ex_name);
				Constructor<?> cons = clazz.getConstructor(new Class<?>[] { Context.class, WebView.class });
				// Only the constructor is called, and the created object is not kept.
				cons.newInstance(rom_context, webView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
