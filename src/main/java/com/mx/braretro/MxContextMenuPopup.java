package com.mx.braretro;

import android.view.ViewGroup;

/** The context menu of a BrowserFrameLayout: a chosen item goes to the creator with the view's menu info. */
final class MxContextMenuPopup extends MxContextMenu {
	final BrowserFrameLayout frameLayout;

	MxContextMenuPopup(BrowserFrameLayout layout, ViewGroup group, MxContextMenu.MxContextMenuListener creator, int menuWidth) {
		super(group, creator, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.frameLayout = layout;
	}

	@Override
	protected final void onContextMenuItemClick(MxMenuItem item) {
		if (mItemClickListener != null) {
			mItemClickListener.onMxMenuItemClick(item, frameLayout.menuInfo);
		}
	}
}
