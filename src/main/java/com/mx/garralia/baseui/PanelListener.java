package com.mx.garralia.baseui;

public interface PanelListener {

	public void onIndexChanged(int index);
	
	public void onRefresh();

}
