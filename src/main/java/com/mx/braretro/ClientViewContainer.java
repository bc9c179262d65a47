/*
 * Declares how a host shows and removes client views and exposes its ViewGroup.
 */
package com.mx.braretro;

import android.view.ViewGroup;

public interface ClientViewContainer extends ViewWrapper {
	void addClientView(ClientView clientView);
	void removeClientView(ClientView clientView);
	ViewGroup getViewGroup();
}
