/*
 * Host hooks the multi-window panel fires for remove, select and add.
 */
package com.mx.garralia.baseui;

public interface MultiWindowCallback {
	public void onItemRemoved(int index,boolean hide2);
    public void onItemSelected(int index);
    public void onAddClicked();
}
