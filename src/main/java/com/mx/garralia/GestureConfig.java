/*
 * Holds the gesture definitions in a static list that loadConfig fills from a GestureInflater and
 * that getGestureItem searches by name. The static block sets up MxBrowserProperties before
 * GESTURE_FILE is built in its data directory.
 */
package com.mx.garralia;

import android.content.Context;

import com.mx.garralia.tablet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GestureConfig {

	public static class GestureItem {
		public int mId;
		public String mStokes;
		public String mTitle;
		public String mName;
	}

	// 手势匹配的分数阈值。
	public static final float GESTURE_RECOGINZE_SCORE_THRESHOLD = 2.0f;
	// 简单手势笔划的阈值
	public static final int SIMPLE_GESTURE_LENGTH_THRESHOLD = 2;
	private static List<GestureItem> mItems;
	public static final File GESTURE_FILE;

	static {
		// 先初始化属性，确保数据目录可用
		MxBrowserProperties.getInstance();
		GESTURE_FILE = new File(MxBrowserProperties.MX_DATA_DIR, "MxGestures");
		mItems = new ArrayList<GestureItem>();
	}

	public static void loadConfig(Context context) {
		// Locks the list while it is cleared and refilled, so two loads cannot interleave.
		synchronized (mItems) {
			GestureInflater factory = new GestureInflater(context);
			mItems.clear();
			// R.xml.gestureconfig, read as GestureInflater's records
			List<EntryRecord> records = new ArrayList<EntryRecord>();
			factory.loadGestures(records);
			for (EntryRecord record : records) {
				GestureItem item = new GestureItem();
				item.mId = record.code;
				item.mTitle = record.title;
				// The record's url becomes the name that getGestureItem matches; its summary holds
				// the stroke string.
				item.mName = record.url;
				item.mStokes = record.summary;
				mItems.add(item);
			}
		}
	}

	public static List<GestureItem> getGestureItems() {
		// Returns the live list, so a later loadConfig changes what callers already hold.
		return mItems;
	}

	public static GestureItem getGestureItem(String name) {
		for (GestureItem item : mItems) {
			// The first item with a matching name wins; the result is null if none matches or
			// before loadConfig has run.
			if (item.mName.equals(name)) {
				return item;
			}
		}
		return null;
	}
}
