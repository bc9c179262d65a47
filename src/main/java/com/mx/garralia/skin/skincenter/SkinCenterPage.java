package com.mx.garralia.skin.skincenter;

import android.content.Intent;

/**
 * One page of the skin center (official skins, DIY ...), kept in a SkinItemList.
 */
interface SkinCenterPage
{

	/**
	 * isSelected reports the state that select and unselect set.
	 */
	boolean isSelected();

	void select();

	void unselect();

	void refreshData();

	void onNewIntent(Intent intent);

	void stop();
}
