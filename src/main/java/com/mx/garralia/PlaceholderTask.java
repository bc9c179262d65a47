package com.mx.garralia;

import android.os.AsyncTask;

/**
 * Task that does no work in the background.
 */

final class PlaceholderTask extends AsyncTask {
	/**
	 * The background step does no work and yields null as its result.
	 */
	@Override
	public final Object doInBackground(Object[] params) {
		return null;
	}

}
