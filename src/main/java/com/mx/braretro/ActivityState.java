package com.mx.braretro;

import android.os.Bundle;

/**
 * The state an activity saved, handed to MxActivity.onRestore when the activity is re-created.
 */
public final class ActivityState {
	final Bundle bundle;

	ActivityState(Bundle bundle) {
		this.bundle = bundle;
	}
}
