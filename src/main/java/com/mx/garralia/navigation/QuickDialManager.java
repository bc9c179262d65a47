/*
 * Keeps the stored quick-dial entries in step with a downloadable XML resource. When the resource
 * language differs from the app language, syncQuickDial deletes the old file and requests a fresh
 * download. When the saved resource version is newer than the stored one, it parses the XML into
 * quickDialList and merges it into the database. The merge inserts new items, refreshes unmodified
 * ones, removes vanished unmodified ones and queues changed icons for QuickDialIconSaveTask.
 * loadIcons queues downloads for rows without icons. The listener map is shared with both
 * background tasks, and registering a listener starts a migration task.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.ResourceManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.TaskScheduler;
import com.mx.braretro.xml.XmlStreamReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 用这个类管理quickdial相关的数据：load/insert/update/remove
 */
public final class QuickDialManager {

	private static QuickDialManager instance;
	/**
	 * Filled by QuickDialXmlHandler, which appends to this list directly. loadQuickDialXml clears
	 * it before each parse.
	 */
	ArrayList quickDialList;
	/**
	 * Keyed by a caller-chosen string. Registering the same key again replaces the earlier
	 * listener.
	 */
	HashMap listeners;

	private QuickDialManager() {
		quickDialList = new ArrayList();
		listeners = new HashMap();
	}

	public static QuickDialManager getInstance() {
		if (instance == null) {
			instance = new QuickDialManager();

		}
		return instance;
	}

	/**
	 * Each call schedules a new QuickDialMigrationTask, which syncs the data and then notifies
	 * every listener, including this one.
	 */
	public final void addListener(Context paramContext, String paramString,
			QuickDialUpdateListener paramListener) {
		listeners.put(paramString, paramListener);
		TaskScheduler.getInstance().execute(new QuickDialMigrationTask(this, paramContext));
	}

	public final void syncQuickDial(Context paramContext) {
		AccountManager.getInstance();
		String userId = AccountManager.getCurrentUser().userId;
		SharedPreferences localSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(paramContext);
		boolean hasQuickDial = localSharedPreferences
				.getBoolean("quic_dial" + userId, false);
		// If the flag is unset but default items already exist, the flag is set and syncing is
		// skipped. Syncing runs only while the flag is false and no default items exist.
		if ((!hasQuickDial) && (!QuickDialDao.loadDefaultItems(null).isEmpty())) {
			hasQuickDial = true;
			BrowserPreferences.getInstance().putBoolean("quic_dial" + userId, true);
		}
		if (!hasQuickDial) {
			// 获取目前的语言
			String curLanguage = AppConfig.getInstance().getLanguage2();
			ResourceManager.getInstance();
			// 获取quickdial.xml的目前资源语言
			String resLanguage = ResourceManager.getSavedLanguage("quickdial");
			// 如果源资源语言和现有调用语言不一致,则需要重新获取quickdial资源
			if (!curLanguage.equals(resLanguage)) {
				ResourceManager.getInstance();
				// 获取quickdial.xml的现有资源路径
				String resPath = ResourceManager.getResourcePath("quickdial");
				// In this branch the saved resource is for another language, so its file is
				// deleted and the in-memory list is cleared before downloading again.
				if (resPath != null) {
					this.quickDialList.clear();
					try {
						File file = new File(resPath);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.getMessage();
					}
				}
				// AppConfig is re-initialized only when its language string is empty or does not
				// contain the current language.
				boolean languageEmpty = TextUtils.isEmpty(AppConfig.language);
				boolean languageSupported = false;
				if (!languageEmpty) {
					languageSupported = AppConfig.language.contains(curLanguage);
				}

				if (!languageSupported) {
					AppConfig.getInstance().init(paramContext);
				}

				String configUrl = AppConfig.updateUrl;
				// The download asks for the language read after any re-initialization, which may
				// differ from curLanguage.
				ResourceManager.getInstance().downloadResource(configUrl, true,
						AppConfig.getInstance().getLanguage2());
			} else {
				// Example: saved version 5 against stored version 3, or -1 when nothing is stored,
				// triggers a merge. An equal or lower saved version does nothing.
				int newVer = ResourceManager.getInstance().getSavedVersion(
						"quickdial", curLanguage);
				int localVer = localSharedPreferences.getInt("quic_dial_new"
						+ userId + curLanguage + "ver", -1);

				if (newVer > localVer) {
					loadQuickDialXml();
					String parseMsg = "parseQuickDialXMl is working : mQuickDialList.size(): "
							+ quickDialList.size();
					// An empty parse leaves the stored version unchanged, so the merge is tried
					// again on the next sync.
					if (quickDialList.size() > 0) {
						// If the per-user, per-language loaded flag is unset and no default rows
						// exist, every parsed item is inserted as it is.
						boolean first_time_loadXml = localSharedPreferences
								.getBoolean("quic_dial_new" + userId + curLanguage,
										false);
						// Existing default rows are looked up under the resource language and
						// keyed by quickDialId.
						HashMap localItems = QuickDialDao
								.loadDefaultItems(resLanguage);
						
						HashMap defaultItems = new HashMap();
						ArrayList updates = new ArrayList();
						int i = 0;
						int topIndex = 0;
						while (i < quickDialList.size()) {
							QuickDialItem item = (QuickDialItem) quickDialList.get(i);
							long id;
							// Every parsed id is recorded, so the removal pass below can tell
							// which stored items still exist in the resource.
							defaultItems.put(item.quickDialId, item);
							if ((!first_time_loadXml) && (localItems.isEmpty())) {
								QuickDialDao.insertItem(item);
							} else if (!localItems.containsKey(item.quickDialId)) {
								// New top-aligned items take positions 0, 1, 2 in parse order.
								// Other new items go after the current maximum, so a maximum of 7
								// gives 8.
								if ("top".equals(item.align)) {
									item.position = topIndex;
									topIndex++;
								} else {
									item.position = QuickDialDao
											.getMaxPosition() + 1;
								}
								item.flag = 1;
								QuickDialDao.insertItem(item);
							} else if (!(((QuickDialItem) localItems.get(item.quickDialId)).userModified)) {
								id = QuickDialDao.findIdByQuickDialId(
										item.quickDialId, ((QuickDialItem) localItems
												.get(item.quickDialId)).language);
								if ((!TextUtils.isEmpty(item.url))
										&& (!TextUtils.isEmpty(item.title))) {
									QuickDialDao.updateItem(item, id);
								}
								// A changed, non-empty icon URL queues a download for that row id
								// instead of updating the icon inline.
								if ((!TextUtils.isEmpty(item.iconUrl))
										&& (!item.iconUrl
												.equals(((QuickDialItem) localItems
														.get(item.quickDialId)).iconUrl))) {
									updates.add(new QuickDialIconUpdate(id, item.iconUrl));
								}
							}
							i += 1;
						}

						// 删除资源中已不存在且未被修改过的默认项
						Iterator localIterator = localItems.keySet().iterator();
						while (localIterator.hasNext()) {
							Integer localInteger = (Integer) localIterator
									.next();
							// An item is removed only when its id is gone from the parsed resource
							// and the user never modified it.
							if ((!defaultItems.containsKey(localInteger))
									&& (!((QuickDialItem) localItems
											.get(localInteger)).userModified)) {
								long id = QuickDialDao
										.findIdByQuickDialId(
												localInteger.intValue(),
												((QuickDialItem) localItems
														.get(localInteger)).language);
								QuickDialDao.removeItem(id, true);
							}
						}

						// Icon downloads run as a separate task that shares the listener map, so
						// listeners refresh as each icon is saved.
						if (updates.size() > 0) {
							TaskScheduler.getInstance().execute(
									new QuickDialIconSaveTask(listeners,
											updates));
						}
						// Storing newVer makes later syncs skip the merge until the saved resource
						// version rises again.
						BrowserPreferences.getInstance().putBoolean(
								"quic_dial_new" + userId + curLanguage, true);
						BrowserPreferences.getInstance().putInt(
								"quic_dial_new" + userId + curLanguage + "ver",
								newVer);
					}
				}
			}
		}
	}

	/**
	 * Parses the XML when the list is empty. Returns the icon URL of the first item whose url
	 * matches exactly, or null when none matches.
	 */
	private String getIconUrl(String paramString) {
		if (quickDialList.size() == 0) {
			loadQuickDialXml();
		}
		for (int i = 0; i < quickDialList.size(); i++) {
			QuickDialItem quickdailItem = (QuickDialItem) quickDialList.get(i);
			if (quickdailItem.url.equals(paramString)) {
				return quickdailItem.iconUrl;
			}
		}
		return null;
	}

	/**
	 * A null path leaves the list untouched. Parse errors are swallowed, so the list keeps
	 * whatever items were appended before the failure.
	 */
	private void loadQuickDialXml() {
		ResourceManager.getInstance();
		String resPath = ResourceManager.getResourcePath("quickdial");
		if (resPath != null) {
			quickDialList.clear();
			// The handler appends each finished item straight into quickDialList.
			XmlStreamReader localXmlStreamReader = new XmlStreamReader(
					new QuickDialXmlHandler(this));
			try {
				File localFile = new File(resPath);
				if (localFile.exists())
					localXmlStreamReader.parse(new FileInputStream(localFile));
			} catch (Exception localException) {
				localException.getMessage();
			}
		}
	}

	public final void loadIcons() {
		Cursor cursor = QuickDialDao.queryWithoutIcon();
		ArrayList list = null;
		while (cursor.moveToNext()) {
			// The list is created lazily, so an empty cursor schedules no task.
			if (list == null) {
				list = new ArrayList();
			}
			long _id = cursor.getLong(cursor.getColumnIndex("_id"));
			String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			if (url.startsWith("mx://")
					&& (iconUrl == null || iconUrl.equals("")))
				iconUrl = getIconUrl(url);
			list.add(new QuickDialIconUpdate(_id, iconUrl));
		}
		cursor.close();
		if (list != null && list.size() > 0)
			TaskScheduler.getInstance().execute(new QuickDialIconSaveTask(listeners, list));
	}
}
