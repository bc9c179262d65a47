/*
 * Mutable record of one account's profile, credentials and social-login fields. Every field is a
 * public string that starts empty, so an object from the no-argument constructor has no null
 * fields.
 */
package com.mx.melberio;

/**
 * 账号信息
 */
public final class UserInfo {
	public String userId = "";
	public String account = "";
	public String password = "";
	public String dbName = "";
	public String avatarUrl = "";
	public String maxauth = "";
	public String nickname = "";
	public String updateTime = "";
	public String point = "";
	public String grade = "";
	public String onlineTime = "";
	public String deviceId = "";
	public String hashKey = "";
	public String domain = "";
	public String snsId = "";
	public String snsType = "";
	public String snsKey = "";

	public UserInfo() {
	}

	/**
	 * Each argument goes to the same-named field. Nulls passed here are stored as they are,
	 * replacing the empty defaults.
	 */
	public UserInfo(String userId, String account, String password, String dbName, String avatarUrl,
			String maxauth, String nickname, String updateTime, String point, String grade, String onlineTime,
			String deviceId, String hashKey, String domain, String snsId, String snsType, String snsKey) {
		this.userId = userId;
		this.account = account;
		this.password = password;
		this.dbName = dbName;
		this.avatarUrl = avatarUrl;
		this.maxauth = maxauth;
		this.nickname = nickname;
		this.updateTime = updateTime;
		this.point = point;
		this.grade = grade;
		this.onlineTime = onlineTime;
		this.deviceId = deviceId;
		this.hashKey = hashKey;
		this.domain = domain;
		this.snsId = snsId;
		this.snsType = snsType;
		this.snsKey = snsKey;
	}

	/**
	 * Appends userId directly to AccountManager.getAvatarDir() with no separator. If the directory
	 * is "avatars/" and userId is "42", the result is "avatars/42"; an empty userId gives the
	 * directory itself.
	 */
	public String getAvatarPath() {
		return AccountManager.getAvatarDir() + userId;
	}
}
