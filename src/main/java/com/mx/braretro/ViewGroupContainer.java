/*
 * ContentHost that shows one ClientView at a time. showClient empties the ViewGroup, adds the
 * client's view and gives it focus, and getView returns the group.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;

public final class ViewGroupContainer implements ContentHost {
	ViewGroup vg;
	
	public ViewGroupContainer(ViewGroup vg) {
		this.vg = vg;
	}

	@Override
	public final void showClient(ClientView cv) {
		this.vg.removeAllViews();
		this.vg.addView(cv.getView());
		cv.getView().requestFocus();
	}

	@Override
	public final View getView() {
		return this.vg;
	}

}
