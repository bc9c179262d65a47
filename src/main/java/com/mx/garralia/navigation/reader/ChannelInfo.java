/*
 * Mutable holder with package-private fields; edited copies go into channelItems.
 */
package com.mx.garralia.navigation.reader;

/**
 * 频道编辑列表中的频道：id、标题与订阅状态（1 已订阅）
 */
final class ChannelInfo {
	String sectionId;
	String title;
	int status;
}
