/*
 * A static, mutable list that any code may replace; it starts null.
 */
package com.mx.garralia.statistics;

import java.util.List;

/**
 * 阅读器统计：当前订阅的频道
 */
public final class ReaderStats {
	public static List<String> subscribedIds;
}
