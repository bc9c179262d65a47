/*
 * Wraps an addon's MainEx object and calls its checkSafeUrl and getCheckSafeFailUrl methods by
 * reflection. The object is created on first use from the addon id and kept for later calls.
 */
package com.mx.garralia.addons;

import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

public final class SafeUrlAddon extends IntentComponentEntry {
	private Object mainObject = null;
	
	
	private void loadMainObject() {
		// The object is built once from the class named after the addon id plus ".MainEx", so id
		// "a.b" gives "a.b.MainEx". If it cannot be created, the caller gets an
		// IllegalStateException instead of a result.
		if (mainObject == null) {
			AndroidAddon android_addon = (AndroidAddon) this.getAddon();
			String addon_main_name = android_addon.getId() + ".MainEx";
			mainObject = android_addon.createInstance(addon_main_name);
			if (mainObject == null) {
				throw new IllegalStateException("addon main class name not found:");
			}
		}

	}
	// asks the addon's MainEx whether the url is safe; counts as safe when the call fails
	public final boolean loadDrawable(String url) {
		loadMainObject();
		try {
			return (Boolean) ReflectionUtils.invoke(mainObject, "checkSafeUrl", new Class<?>[] { String.class },
					new Object[] { url });
		} catch (ReflectException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns null when the reflective call fails.
	 */
	public final String getSafeFailUrl() {
		loadMainObject();
		try {
			return (String) ReflectionUtils.invoke(mainObject, "getCheckSafeFailUrl", null, null);
		} catch (ReflectException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
