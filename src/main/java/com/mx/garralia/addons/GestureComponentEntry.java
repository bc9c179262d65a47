/*
 * Entry that lazily builds the gesture view named by the add-on's gesture_view_ex meta-data and
 * caches it until clearGestureView is called. Without that meta-data it returns null and tries
 * again on the next call.
 */
package com.mx.garralia.addons;

import android.view.View;

public final class GestureComponentEntry extends IntentComponentEntry
{
	private View gestureView = null;

	public final View getGestureView()
	{
		if (gestureView == null)
		{
			// Relies on the entry belonging to an AndroidAddon.
			AndroidAddon a = (AndroidAddon)addon;
			if (a.getApplicationInfo().metaData != null)
			{
				String viewName = a.getApplicationInfo().metaData.getString("gesture_view_ex");
				if (viewName != null)
				{
					gestureView = a.createView(viewName);
				}
			}
		}

		return gestureView;
	}

	public final void clearGestureView()
	{
		gestureView = null;
	}
}
