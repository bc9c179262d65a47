/*
 * Adds status-changed and status-done code callbacks to ResultListener's result callback.
 */
package com.mx.melberio;

public interface AccountListener extends ResultListener {
	public abstract void onStatusChanged(int paramInt);

	public abstract void onStatusDone(int paramInt);
}
