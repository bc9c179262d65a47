package com.mx.melberio;

final class LoginSession {
	public String userName;
	public String password;
	public String sessionToken;
	public String userId;
	final AccountManager owner;

	private LoginSession(AccountManager accountmanager) {
		owner = accountmanager;
	}

	public final void clear() {
		userName = null;
		password = null;
		sessionToken = null;
		userId = null;
	}

	LoginSession(AccountManager accountmanager, byte byte0) {
		this(accountmanager);
	}
}
