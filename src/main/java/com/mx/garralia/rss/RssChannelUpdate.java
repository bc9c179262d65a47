/*
 * Keeps one in-memory list, shared by the whole process, that maps channel ids to update counts.
 * add inserts a record or overwrites the count of an existing one, which keeps ids unique.
 * updChannelUpdCount adds one to a known channel's count, setChannelUpdCount assigns a count, and
 * getChannelUpdCount reads it. Every lookup scans the list in order.
 */
package com.mx.garralia.rss;

import java.util.ArrayList;

public class RssChannelUpdate {
	public static class RssChannelUpd {
		public int channelId = -1;
		public int updateCount = -1;
		public RssChannelUpd() {	}
		public RssChannelUpd(int channelId, int updateCount) {
			this.channelId = channelId;
			this.updateCount = updateCount;
		}
	}
	
	private static ArrayList<RssChannelUpd> mChannelUpdCount = new ArrayList<RssChannelUpd>();
	
	/**
	 * Returns 0 when no record matches, so an unknown channel reads the same as a channel whose
	 * count is zero.
	 */
	public static int getChannelUpdCount(int id) {
		int ret = 0;		
		
		int size = mChannelUpdCount.size();
		for (int i=0; i<size; i++) {
			if (mChannelUpdCount.get(i).channelId == id) {
				ret = mChannelUpdCount.get(i).updateCount;
				break;
			}
		}
		
		return ret;
	}
	
	private static int indexOfChannel(int id) {
		int size = mChannelUpdCount.size();
		for (int i=0; i<size; i++) {
			if (mChannelUpdCount.get(i).channelId == id) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Ids that were never added are ignored rather than created with a count of 1.
	 */
	public static void updChannelUpdCount(int id) {
		int location = indexOfChannel(id);
		if (location >= 0 && location < mChannelUpdCount.size()) {
			mChannelUpdCount.get(location).updateCount++;
		}
	}
	
	/**
	 * The long id is compared with the int channelId after widening, so an id above the int range
	 * matches nothing.
	 */
	public static void setChannelUpdCount(long id, int count) {
		int size = mChannelUpdCount.size();
		for (int i=0; i<size; i++) {
			if (mChannelUpdCount.get(i).channelId == id) {
				mChannelUpdCount.get(i).updateCount = count;
			}
		}
	}
	
	/**
	 * A new record is stored as the object passed in, so later changes to that object show up in
	 * the list.
	 */
	public static void add(RssChannelUpd rssUpd) {
		int location = indexOfChannel(rssUpd.channelId);
		if (location != -1) {
			mChannelUpdCount.get(location).updateCount = rssUpd.updateCount;
		} else {
			mChannelUpdCount.add(rssUpd);
		}
	}

}
