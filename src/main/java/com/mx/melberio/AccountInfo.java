/*
 * Thin facade that hands each call to AccountManager, so callers use one lazily created object for
 * setup, login state, saving and reading the current user's name and key.
 */
package com.mx.melberio;

import android.content.Context;

/**
 * 当前账号的简便入口 (AccountManager)
 */
public final class AccountInfo {
	private static AccountInfo instance = null;

	public static AccountInfo getInstance() {
		if (instance == null) {
			instance = new AccountInfo();
		}
		return instance;
	}

	/**
	 * AccountConfig.appName is read at call time, so changing that static before init changes what
	 * AccountManager receives.
	 */
	public final void init(Context context, String dbName, String prefix) {
		AccountManager.getInstance().init2(context, dbName, prefix, AccountConfig.appName);
	}

	public final boolean isLoggedIn() {
		return AccountManager.isLoggedIn();
	}

	/**
	 * Clearing local data is done through AccountManager.logout.
	 */
	public final void clearLocalData() {
		AccountManager.getInstance().logout();
	}

	public final void save() {
		AccountManager.getInstance().saveUsers();
	}

	public static String getLoginString(Context context) {
		return AccountManager.getStoredAutoLogin(context);
	}

	public final String getUserName() {
		return AccountManager.getCurrentUser().account;
	}

	public final String getAuthKey() {
		return AccountManager.getHashKey();
	}
}
