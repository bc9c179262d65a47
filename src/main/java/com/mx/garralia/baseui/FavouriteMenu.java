/*
 * A popup that offers bookmark actions for the current page and shows which bookmark folder new
 * favourites go to. The constructor inflates the layout, wires six entries to one shared
 * FavoriteMenuClickListener and registers for skin broadcasts. show() refreshes the folder label
 * and the send-to-cloud tip badge before placing the popup. onDismiss() hides it, asks the panel
 * listener to refresh and unregisters from broadcasts. The folder id comes from per-user
 * preferences chosen by getPreferences.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.bookmark.BookmarkDb;
import com.mx.garralia.cloud.FileTypes;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.braretro.AbstractPopupMenu;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MenuItem;

public final class FavouriteMenu extends AbstractPopupMenu implements ActionReceiver {
	private TextView bookmarkFolderText;
	private ViewGroup sendToCloudView;
	/**
	 * Package-visible so the click listener can forward commands to it.
	 */
	PanelListener panelListener;
	private View.OnClickListener clickListener = new FavoriteMenuClickListener(this);

	public FavouriteMenu(ViewGroup menuHolder, PanelListener callback2) {
		// Width and height come from dimension resources, truncated to whole pixels.
		super(menuHolder, null, (int)menuHolder.getResources().getDimension(R.dimen.favourite_menu_width), (int)menuHolder.getResources().getDimension(R.dimen.favourite_menu_heigth));
		panelListener = callback2;
		// Paired with the unregister call in onDismiss.
		BroadcastManager.getInstance().register("skin_broadcast", this);
		View view = View.inflate(context, R.layout.favorite_menu, null);
		bookmarkFolderText = (TextView)view.findViewById(R.id.fav_menu_bookmark_folder);
		sendToCloudView = (ViewGroup)view.findViewById(R.id.fav_menu_send_to_cloud);

		view.findViewById(R.id.fav_menu_add_bookmark).setOnClickListener(clickListener);
		view.findViewById(R.id.fav_menu_add_to_quick_dial).setOnClickListener(clickListener);
		view.findViewById(R.id.fav_menu_add_to_desktop).setOnClickListener(clickListener);
		view.findViewById(R.id.fav_menu_share_to).setOnClickListener(clickListener);
		view.findViewById(R.id.fav_menu_bookmark_content).setOnClickListener(clickListener);
		view.findViewById(R.id.fav_menu_send_to_cloud).setOnClickListener(clickListener);

		setContentView(view);
	}

	/**
	 * Received broadcasts are ignored.
	 */
	@Override
	public final void onReceiveAction(Context aContext, Intent Intent) {
	}

	/**
	 * When the current user is anonymous, the app's default shared preferences are used. Otherwise
	 * FileTypes.getPrefs returns a store keyed by the current user id, so each signed-in user
	 * keeps their own default folder.
	 */
	public static SharedPreferences getPreferences(Context aContext) {
		boolean isNormalUser = AccountManager.getInstance().isCurrentUserAnonymous();
		SharedPreferences pref = isNormalUser ? PreferenceManager.getDefaultSharedPreferences(aContext) : FileTypes.getPrefs(aContext, AccountManager.getInstance().getCurrentUserId());
		return pref;
	}

	@Override
	public void populate() {
	}

	@Override
	public void show(int w, int h, int depthOffset) {
		SharedPreferences pref = getPreferences(context);
		// A missing key reads as 0, which this method treats as the default folder.
		long folderId = pref.getLong("default_favorites_bookmark_current_floder_id", 0);
		// A stored id with no title is reset to 0 and committed at once, so later reads agree.
		// Example: stored id 42 with an empty title lookup makes both the stored and the local id
		// 0, and the label shows the default-folder string.
		if ((TextUtils.isEmpty(BookmarkDb.getTitleById(folderId)))) {
			pref.edit().putLong("default_favorites_bookmark_current_floder_id", 0).commit();
			folderId = 0;
		}
		
		// Non-zero ids are looked up again for the label text.
		String bookmarkTitle = (0L == folderId) ? context.getString(R.string.bm_default_folder) : BookmarkDb.getTitleById(folderId);

		bookmarkFolderText.setText(bookmarkTitle);

		BrowserPreferences bp = BrowserPreferences.getInstance();
		// Defaults to true, so the badge shows until the send-to-cloud entry has been clicked
		// once.
		boolean showTips = bp.getBoolean("fav_send_to_cloud_tips_new", true);

		sendToCloudView.findViewById(R.id.fav_menu_send_to_cloud_tips_new).setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
		
		showAt(w, h, depthOffset);
	}

	@Override
	public View createItemView(int aPosition) {
		return null;
	}

	@Override
	public MenuItem createItem() {
		return null;
	}

	public void show() {
		// Top-right gravity flags travel through show's first parameter into showAt, with zero for
		// the other two values.
		show(android.view.Gravity.TOP | android.view.Gravity.RIGHT, 0, 0);
	}

	/**
	 * Order: hide the popup, let the listener refresh when one is set, then stop receiving skin
	 * broadcasts.
	 */
	public void onDismiss() {
		dismiss();
		if (panelListener != null)
			panelListener.onRefresh();
		BroadcastManager.getInstance().unregister(this); 
	}

	public void onShow() {
	}

}
