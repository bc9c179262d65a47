/*
 * Starts the launcher activity behind a tapped grid cell with a main-action intent aimed at its
 * package and class name.
 */
package com.mx.garralia.clientviews;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

final class AppItemClickListener implements AdapterView.OnItemClickListener {
	final DesktopAPPClientView view;

	AppItemClickListener(DesktopAPPClientView view) {
		this.view = view;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		ResolveInfo info = (ResolveInfo) this.view.launchers.get(position);
		Intent start = new Intent(Intent.ACTION_MAIN);
		start.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// Any exception from the launch is printed and swallowed, so a failed start leaves the
		// grid as it was.
		try {
			this.view.context.startActivity(start);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
