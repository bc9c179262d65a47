/*
 * Callback from the tab panel into the activity for adding, removing and selecting tabs, keeping
 * the panel selection and the activity's tab state in step.
 */
package com.mx.garralia;

import android.view.View;

import com.mx.garralia.baseui.MultiWindowCallback;

final class TabPanelEventListener implements MultiWindowCallback {
	@Override
	public final void onAddClicked() {
		activity.tabBar.setVisibility(View.VISIBLE);
		activity.openNewTab();
		activity.refreshTabState();
	}
	
	@Override
	public final void onItemRemoved(int removePos, boolean requested) {
		if(requested) {
			activity.refreshTabState();
		}
		// The selection is read before removal because removeTabAt shifts later indices. With 3
		// selected and 1 removed, old tab 3 is now at 2, so 2 is reselected. Removing the selected
		// tab itself also moves one left, and removing tab 0 while it is selected passes -1 to
		// selectTab2.
		int currPos = activity.tabPanel.getSelectedIndex();
		activity.removeTabAt(removePos);
		if(currPos >= removePos)
			activity.tabPanel.selectTab2(currPos-1);
		else
			activity.tabPanel.selectTab2(currPos);
	}

	@Override
	public final void onItemSelected(int index) {
		// The panel's selection is set before refreshTabState, so the refresh sees the new index.
		activity.tabPanel.selectTab2(index);
		activity.refreshTabState();
	}
	
	TabPanelEventListener(MxBrowserActivity mxbrowseractivity) {
		activity = mxbrowseractivity;
	}
	
	final MxBrowserActivity activity;
}
