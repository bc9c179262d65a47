/*
 * Observes add-on changes and asks the owning layer to rebuild its add-on gesture view whenever
 * the changed add-on is the gesture add-on.
 */
package com.mx.garralia;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonObserver;

/**
 * 用于在修改手势后重新生成布局
 */
final class AddonChangeListener extends AddonObserver {
	final MainViewLayer owner;

	AddonChangeListener(MainViewLayer layer) {
		this.owner = layer;
	}

	@Override
	public final void onAddonChanged(Addon addon) {
		if (addon.getId().equals("com.mx.app.gesture")) {
			owner.updateAddonView();
		}
	}
}
