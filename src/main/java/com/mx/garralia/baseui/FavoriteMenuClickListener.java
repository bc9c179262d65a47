/*
 * Routes clicks on the favourite popup's entries to the menu's panel listener. The menu is
 * dismissed first, then the clicked view's id is mapped to a command id and passed to
 * onIndexChanged. The send-to-cloud entry also clears the "new" tip flag in browser preferences,
 * which FavouriteMenu.show reads to decide whether the badge is visible.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

final class FavoriteMenuClickListener implements View.OnClickListener {
	
	final FavouriteMenu favoriteMenu;
	
	FavoriteMenuClickListener(FavouriteMenu aFavoriteMenu) {
		this.favoriteMenu = aFavoriteMenu;
	}

	// the remaining entries are forwarded as numeric command ids
	@Override
	public void onClick(View v) {
		// Runs for every click, so the panel listener's onRefresh fires and the menu is
		// unregistered from broadcasts before the command is forwarded.
		favoriteMenu.onDismiss();
		switch (v.getId()) {
		case R.id.fav_menu_add_bookmark:
			favoriteMenu.panelListener.onIndexChanged(R.id.fav_menu_add_bookmark);
			break;
		case R.id.fav_menu_bookmark_content:
			favoriteMenu.panelListener.onIndexChanged(R.id.fav_menu_bookmark_content);
			break;
		case R.id.fav_menu_add_to_quick_dial:
			favoriteMenu.panelListener.onIndexChanged(32873);
			break;
		case R.id.fav_menu_add_to_desktop:
			favoriteMenu.panelListener.onIndexChanged(32874);
			break;
		case R.id.fav_menu_share_to:
			favoriteMenu.panelListener.onIndexChanged(32844);
			break;
		case R.id.fav_menu_send_to_cloud:
			BrowserPreferences bp = BrowserPreferences.getInstance();
			// Writes only while the flag is still true, so later clicks leave the stored value
			// alone.
			if (bp.getBoolean("fav_send_to_cloud_tips_new", true)) {
				bp.putBoolean("fav_send_to_cloud_tips_new", false);
			}
			favoriteMenu.panelListener.onIndexChanged(32875);
			break;
		}
	}
}
