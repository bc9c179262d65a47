/*
 * Runs the quick-dial startup steps in order. First, add-ons registered for the main view are
 * imported as entries, once. Next, rows with source above 1 are copied from the default database,
 * once per signed-in user and skipping URLs that already exist. Then QuickDialManager syncs and
 * loads icons, and finally every registered listener is told to refresh. Preference flags guard
 * the import and the copy, while the sync and the refresh run every time the task runs.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.mx.melberio.AccountManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.UiTask;

import java.util.Iterator;

final class QuickDialMigrationTask extends UiTask {
	final Context context;
	final QuickDialManager owner;

	QuickDialMigrationTask(final QuickDialManager ownerManager,
			final Context paramContext) {
		super(null, 8388634);
		this.owner = ownerManager;
		this.context = paramContext;
	}

	@Override
	protected final void execute2() {
		QuickDialManager owner = this.owner;
		// 把插件提供的快捷拨号导入(只导入一次)
		if (!BrowserPreferences.getInstance().getBoolean("quickdial_addons_imported", false)) {
			for (AddonExPoint exPoint : AddonRegistry.getInstance()
					.getEntriesByType("main_view")) {
				// The add-on id is used as the entry url, so an add-on that is already present is
				// not added twice.
				if (!QuickDialDao.existsUrl(exPoint.getAddon().getId())) {
					QuickDialDao.addQuickDialWithIcon(exPoint.getAddon().getLabel(),
							exPoint.getAddon().getId(), exPoint.getAddon().getIcon());
				}
			}
			// The flag is set after the loop even if nothing was added, so the import never
			// repeats.
			BrowserPreferences.getInstance().putBoolean("quickdial_addons_imported", true);
		}
		
		owner = this.owner;
		QuickDialManager qdm = owner;
		// 读取默认共享参数
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		AccountManager.getInstance();
		String userId = AccountManager.getCurrentUser().userId;
		AccountManager.getInstance();
		boolean anonymous = AccountManager.isCurrentUserAnonymous();
		// 如果当前用户已登录,且“HomeDataHasMoved”+用户标记的值从“共享参数文件”获取不到
		// 若获取不到则说明是首次
		if (!anonymous && !localSharedPreferences.getBoolean("HomeDataHasMoved"
				+ userId, false)) {
			
			// Items parsed from the XML use source 1, so only rows from other sources are copied.
			String selection = "source > 1";
			Cursor cursor = BrowserDatabaseHelper.getInstance().getDefaultDatabase().query("mxquickdial",
					DownloadProjection.QUICKDIAL_PROJECTION, selection, null, null,
					null, "position ASC");//在mxquickdial表中查找匹配项，并将结果按照"position ASC"顺序排
			
			// An empty result still sets the moved flag below, so the copy is attempted only once
			// per user.
			if (cursor.moveToFirst()) {
				int quickDialId;
				do {
					quickDialId = cursor.getInt(cursor.getColumnIndex("quickdial_id"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					// Rows whose url already exists are skipped, so the copy creates no duplicate
					// URLs.
					if (!QuickDialDao.existsUrl(url)) {
						int source = cursor.getInt(cursor.getColumnIndex("source"));
						String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
						byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
						boolean deletable = cursor.getInt(cursor.getColumnIndex("deletable")) > 0;
						String screen = cursor.getString(cursor.getColumnIndex("screen"));
						String language = cursor.getString(cursor.getColumnIndex("language"));
						int flag = cursor.getInt(cursor.getColumnIndex("flag"));
						// Copied rows keep their order: the query sorts by position and each
						// insert goes after the current maximum, so a maximum of 4 gives 5, 6 and
						// onward.
						QuickDialDao.insertItem(quickDialId, title, url, iconUrl,
								icon, source, QuickDialDao.getMaxPosition() + 1,
								deletable, screen, language, flag);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
			// commit writes the flag synchronously, before the sync below runs.
			localSharedPreferences.edit().putBoolean("HomeDataHasMoved"
					+ userId, true).commit();
		}
		// The sync runs first, so rows inserted by its merge are already present when loadIcons
		// scans for rows without icons.
		this.owner.syncQuickDial(this.context);
		this.owner.loadIcons();
		
		
		Iterator localIterator;
		owner = this.owner;
		// 遍历现有的“桌面图标监听器”HashMap<K,V>.V(ListenerKey, QuickDialUpdateListener)
		for (localIterator = owner.listeners.keySet()
				.iterator(); localIterator.hasNext();) {
			owner = this.owner;
			((QuickDialUpdateListener) owner.listeners.get(localIterator.next()))
					.updateQuickDial();
		}
	}
}
