package com.mx.garralia.widget;

/** The news item the GO widget shows: a story of a reader channel. */
final class WidgetItem {
	String channelKey;
	int iconRes;
	int numFlag;
	String title;
	String source;
	String updateTime;
	String url;
	int itemId;

	String getChannelKey() {
		return channelKey;
	}

	int getIconRes() {
		return iconRes;
	}

	int getNumFlag() {
		return numFlag;
	}

	void setNumFlag(int numFlag) {
		this.numFlag = numFlag;
	}

	String getTitle() {
		return title;
	}

	String getSource() {
		return source;
	}

	String getUpdateTime() {
		return updateTime;
	}

	/** The channel key of the item (opened as mx://news/KEY). */
	String getUrl() {
		return url;
	}

	int getItemId() {
		return itemId;
	}
}
