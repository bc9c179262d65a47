/*
 * Mutable client constants; AccountInfo.init passes appName to AccountManager.
 */
package com.mx.melberio;

/**
 * 账号服务的客户端常量
 */
public final class AccountConfig {
	public static String appName = "mxa";
	public static String clientType = "android";
}
