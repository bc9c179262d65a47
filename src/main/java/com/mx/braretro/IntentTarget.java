/*
 * Callback contract for targets that take an Intent together with two character sequences.
 */
package com.mx.braretro;

import android.content.Intent;

public interface IntentTarget extends BaseTarget {
	public void handleIntent(CharSequence first,CharSequence second, Intent intent);
}
