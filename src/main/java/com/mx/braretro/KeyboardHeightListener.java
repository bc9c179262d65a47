/*
 * Watches global layout passes and compares the height of the whole view tree's root with the
 * height of one view. Whenever that difference changes, it sends message 1003 to the activity's
 * notify handler, with arg1 set to 1 above a 100-pixel difference and 0 otherwise.
 */
package com.mx.braretro;

import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener{
	final MxActivity activity;
	final View rootView;
	private int alen;
	KeyboardHeightListener(MxActivity activity, View rootView){
		this.activity = activity;
		this.rootView = rootView;
		this.alen = 0;
	}
	
	@Override
	public final void onGlobalLayout() {
		// For example, a root of 1920 and a view of 1100 give 820, which is above 100, so arg1 is
		// 1. A difference of 60 gives arg1 0.
		int rootviewlen = this.rootView.getRootView().getHeight()- this.rootView.getHeight();
		// Only changes are reported, so repeated layouts with the same difference send nothing.
		// The first layout with a difference of 0 is also silent, because alen starts at 0.
		if(rootviewlen != this.alen){
			this.alen = rootviewlen;
			Message m = new Message();
			if(rootviewlen >100 ){
				m.what = 1003;
				m.arg1 = 1;
				this.activity.mNotifyHandler.sendMessage(m);
			}else{
				m.what = 1003;
				m.arg1 = 0;
				this.activity.mNotifyHandler.sendMessage(m);
			}
		}
	}
}
