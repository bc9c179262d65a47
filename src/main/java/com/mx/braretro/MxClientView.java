/*
 * Base for the client views an MxActivity shows: a frame holding one content view, which finds its
 * history group through the activity's view manager to answer back and forward. The other
 * ClientView hooks do nothing here, and handleCommand returns false, which sends commands on to
 * the activity.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base view of the client views an MxActivity shows; back and forward move through the views
 * of its group in the view manager.
 */
public class MxClientView extends FrameLayout implements ClientView {
	private final MxActivity activity;
	protected int mFlags = 0;
	private String groupId = null;

	public MxClientView(MxActivity activity) {
		this(activity, activity);
	}

	public MxClientView(Context context, MxActivity activity) {
		super(context);
		this.activity = activity;
	}

	public MxActivity getActivity() {
		return activity;
	}

	public boolean isActive() {
		ViewManager vm = activity.getViewManager();
		// With no view manager built yet, the view counts as inactive.
		return vm != null && vm.isCurrentClient(this);
	}

	public void setContentView(View v) {
		// Earlier content is dropped, so the frame always holds one child that fills it.
		removeAllViews();
		addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showToastMessage(String msg) {
		activity.showToastMessage(msg);
	}

	private ViewHistory getHistory() {
		ViewManager vm = activity.getViewManager();
		// Null when there is no view manager; the callers below treat that as having no history.
		return vm == null ? null : vm.getGroupOf(this);
	}

	@Override
	public boolean canGoBack() {
		ViewHistory h = getHistory();
		// Only the group's current view may go back, so a view further back in the history cannot
		// move the group.
		return h != null && h.getCurrent() == this && h.canGoBack();
	}

	@Override
	public boolean canForward() {
		ViewHistory h = getHistory();
		return h != null && h.getCurrent() == this && h.canGoForward();
	}

	@Override
	public void goBack() {
		if (canGoBack()) {
			// canGoBack has just ruled out a null history.
			getHistory().goBack();
		}
	}

	@Override
	public void goForward() {
		if (canForward()) {
			ViewHistory h = getHistory();
			// Moving forward re-adds the next view of the history rather than calling a forward
			// method; e.g. at index 2, the view at index 3 is added with the flag true.
			h.addView(h.getViewAt(h.getIndex() + 1), true);
		}
	}

	@Override
	public boolean restore(Bundle bundle) {
		return true;
	}

	@Override
	public void saveState(Bundle bundle) {
	}

	@Override
	public void onClientViewResult(Intent intent, int requestCode, int resultCode) {
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onActive() {
	}

	@Override
	public void afterActive() {
	}

	public void onDeActive() {
	}

	@Override
	public void destory() {
	}

	@Override
	public void onScreenSizeChange() {
	}

	@Override
	public void setGroupId(String s) {
		groupId = s;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public Object clientSnapshot(boolean flag) {
		return null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean handleCommand(int commandId, View view) {
		// Returning false makes MxActivity.handleCommand fall back to handleDefaultCommand.
		return false;
	}

	public boolean canScrollUp() {
		return false;
	}

	public boolean canScrollDown() {
		return false;
	}

	public boolean consumeUrl(CharSequence url) {
		return false;
	}
}
