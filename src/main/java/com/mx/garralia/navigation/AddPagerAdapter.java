/*
 * Fragment pager adapter for the add screen that creates a new fragment for each requested
 * position.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

// pages of the add screen: recommended sites, most visited sites, add manually
final class AddPagerAdapter extends FragmentPagerAdapter {
	final Context context;

	AddPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new QuickDialRecommendFragment();
		} else if (position == 1) {
			return new QuickDialMostVisitedFragment();
		}
		// Any position other than 0 or 1, including 2, gets the manual add page.
		return new QuickDialAddManuallyFragment();
	}

	@Override
	public int getCount() {
		// Must stay in step with the branches in getItem.
		return 3;
	}
}
