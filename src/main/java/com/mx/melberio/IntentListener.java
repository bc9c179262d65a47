/*
 * Callback taking an Intent; StatusTask implements it to follow connectivity broadcasts.
 */
package com.mx.melberio;

import android.content.Intent;

public interface IntentListener {
	  public abstract void onIntentReceived(Intent paramIntent);
}
