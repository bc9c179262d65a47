/*
 * Single-method callback that delivers an integer event code; LoginScrollListener implements it
 * for keyboard events.
 */
package com.mx.garralia.account;

public interface IntCallback {
	
	void onEvent(int what);
	
}
