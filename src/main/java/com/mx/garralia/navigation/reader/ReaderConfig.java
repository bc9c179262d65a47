package com.mx.garralia.navigation.reader;

/**
 * 阅读器配置：默认分区、图标与新闻服务器地址
 */
public final class ReaderConfig {

	/** 默认分区（有自身图标的子分区）及其图标资源名 */
	public static final String[] sectionIds = { "news", "tech", "sports", "finance" };
	/**
	 * Parallel to sectionIds by index: "tech" at index 1 uses "rss_tech".
	 */
	public static final String[] sectionIcons = { "rss_news", "rss_tech", "rss_sports", "rss_finance" };
	/**
	 * The same array object as sectionIds, not a copy, so a change to one shows in the other.
	 */
	public static final String[] DEFAULT_CHANNEL_KEYS = sectionIds;

	/** 新闻列表接口: ?sid=&dir=top|bottom&count= 返回 {"total":n,"items":[...]} */
	public static String newsUrl = "http://reader.example/news";

	/**
	 * Number of newest articles to ask for; nothing shown changes it.
	 */
	private static int topCount = 20;

	public static int getTopCount() {
		return topCount;
	}
}
