/*
 * Holds one process-wide gesture list that load clears and refills from a GestureInflater while
 * locked on the list. getGestures returns that same list object, and gesture files live in a
 * MxGestures folder under the app data directory.
 */
package com.mx.garralia;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GestureManager {
	public static final File gesturesDir = new File(AppConfig.getInstance().dataDir, "MxGestures");

	private static List gestures = new ArrayList();

	public static void load(Context context) {
		synchronized (gestures) {
			GestureInflater inflater = new GestureInflater(context);
			gestures.clear();
			inflater.loadGestures(gestures);
		}
	}

	public static List getGestures() {
		return gestures;
	}
}
