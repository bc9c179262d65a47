/*
 * Shows one client view at a time inside the ViewGroup given to the constructor; cleanData and
 * destory both empty that group.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;

public class DefaultClientViewContainer implements ClientViewContainer {
	ViewGroup mContainerView;
	
	public DefaultClientViewContainer(ViewGroup containerView) {
		mContainerView = containerView;
	}
	/**
	 * Clearing first keeps at most one client view attached before the new one is added and takes
	 * focus.
	 */
	public void addClientView(ClientView clientView) {
		mContainerView.removeAllViews();
		mContainerView.addView(clientView.getView());
		clientView.getView().requestFocus();
	}
	
	public void removeClientView(ClientView clientView) {
		// removeViewInLayout removes the view without requesting a new layout pass.
		mContainerView.removeViewInLayout(clientView.getView());
	}

	public void cleanData() {
		mContainerView.removeAllViews();
	}

	public void destory() {
		mContainerView.removeAllViews();
	}
	public View getView() {
		return mContainerView;
	}

	public ViewGroup getViewGroup() {
		return null;
	}
	public void onGoBack() {		
	}
	public void onGoForward() {
	}
}
