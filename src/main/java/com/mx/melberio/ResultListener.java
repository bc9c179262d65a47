/*
 * Callback receiving a single integer result code; AccountListener extends it.
 */
package com.mx.melberio;

public interface ResultListener {
	public abstract void onResult(int resultCode);
}
