/*
 * Lazily created shared instance; reset drops it, so the next getInstance call builds a new one.
 */
package com.mx.garralia.navigation;

final class SynDialogHelper {

	private static SynDialogHelper instance;

	static SynDialogHelper getInstance() {
		if (instance == null) {
			instance = new SynDialogHelper();
		}
		return instance;
	}

	static void reset() {
		instance = null;
	}
}
