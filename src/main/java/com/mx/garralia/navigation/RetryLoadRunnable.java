/*
 * Runnable that calls the recommend fragment's loadPage with its current page number.
 */
package com.mx.garralia.navigation;

final class RetryLoadRunnable implements Runnable {
	final QuickDialRecommendFragment fragment;

	RetryLoadRunnable(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadPage(fragment.page);
	}
}
