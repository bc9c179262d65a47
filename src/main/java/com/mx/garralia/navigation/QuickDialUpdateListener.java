/*
 * Refresh callback run after quick-dial data or icons change in the database.
 */
package com.mx.garralia.navigation;

public abstract interface QuickDialUpdateListener {
	public abstract void updateQuickDial();
}
