/*
 * One channel's subscription update: section, how many articles, direction, and whether to fetch.
 */
package com.mx.garralia.navigation.reader;

/**
 * 一次订阅更新请求
 */
final class SubscribeEntry {
	int category;
	int count;
	String sectionId;
	String direction;
	boolean forceRefresh;
}
