/*
 * Groups plain data holders for the RSS code: a feed entry, a channel id with its URL, a widget
 * row, and two static fields for position and channel id shared by the process.
 */
package com.mx.garralia.rss;

public class RssDataStructure {
	public  static class RssItem{
		public String title;
		public String url;
		/**
		 * A boxed Long, so it can be null when an entry has no date.
		 */
		public Long pubDate;
		public String description;
		public RssItem(){}
		public RssItem(String title, String url, Long pubDate, String description) {
			this.title = title;
			this.url = url;
			this.pubDate = pubDate;
			this.description = description;
		}
	}
	
	public static class RssChannelData {
		public int channelId;
		public String url;
		public RssChannelData() {	}
		public RssChannelData(int channelId, String url) {
			this.channelId = channelId;
			this.url = url;
		}		
	}
	
	public static class RssWidgetItemData {
		public String title;
		public String description;
		public Long pubDate;
		public int id;
		public int position;
	}
	
	/**
	 * The fields are static, so every user reads and writes the same single position and channel
	 * id.
	 */
	public static class RssData {
		public static int position = 0;
		public static int channel_id = 0;
	}
}
