/*
 * Holds one login's credentials and server reply for an AccountManager. clear drops the name,
 * password, key and user id but keeps result and regionDomain.
 */
package com.mx.melberio;

final class LoginSession {
	public String userName;
	public String password;
	public String key;
	public String result;
	public String regionDomain;
	public String userId;
	final AccountManager owner;

	private LoginSession(AccountManager accountmanager) {
		owner = accountmanager;
	}

	public final void clear() {
		userName = null;
		password = null;
		key = null;
		userId = null;
	}

	LoginSession(AccountManager accountmanager, byte byte0) {
		this(accountmanager);
	}
}
