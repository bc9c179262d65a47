package com.mx.garralia.navigation;

import android.widget.ImageView;

import com.mx.garralia.R;

// marks a recommended site as added when it is in the quick dial (checked off the ui thread)
final class LoadIconTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final String url;
	final boolean added;
	final ImageView imageView;
	private Boolean inQuickDial;

	LoadIconTask(QuickDialRecommendFragment fragment, String url, boolean added, ImageView imageView) {
		this.fragment = fragment;
		this.url = url;
		this.added = added;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		if (inQuickDial == null) {
			inQuickDial = Boolean.valueOf(added || QuickDialDao.existsUrl(url));
			imageView.post(this);
		} else {
			imageView.setImageResource(inQuickDial.booleanValue() ? R.drawable.ctr_radio_bg_checked
					: R.drawable.ctr_radio_bg_unchecked);
		}
	}
}
