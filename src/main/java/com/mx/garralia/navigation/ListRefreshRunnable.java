/*
 * Runnable that calls notifyDataSetChanged on the recommend fragment's adapter so the list
 * redraws.
 */
package com.mx.garralia.navigation;

final class ListRefreshRunnable implements Runnable {
	final QuickDialRecommendFragment fragment;

	ListRefreshRunnable(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.adapter.notifyDataSetChanged();
	}
}
