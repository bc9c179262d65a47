/*
 * Fetches the articles of one channel from ReaderConfig.newsUrl with sid, dir and count query
 * parameters, saves each item through NewsDatabase.saveItem, and broadcasts the change with the
 * section id and a count. The instance method load serves the view's own section for LoadNewsTask,
 * while the static fetch is also called by ChannelManager for offline download.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mx.braretro.BroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 频道文章的服务器数据：取回后存入 reader_item 并广播 com.mx.garralia.action.news.db.changed
 */
final class NewsDataHelper {

	final MxReaderChannelNewsClientView view;

	NewsDataHelper(MxReaderChannelNewsClientView view) {
		this.view = view;
	}

	int load(String direction, int count) {
		return fetch(view.getContext(), view.getSectionId(), direction, count);
	}

	/** @return 保存的文章数，失败时 -1 */
	static int fetch(Context context, String sectionId, String direction, int count) {
		try {
			// Each value is URL-encoded and appended, e.g. section 7, "top" and 5 add
			// sid=7&dir=top&count=5.
			String url = Uri.parse(ReaderConfig.newsUrl).buildUpon().appendQueryParameter("sid", sectionId)
					.appendQueryParameter("dir", direction).appendQueryParameter("count", String.valueOf(count))
					.build().toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// There is no status check here: HttpURLConnection throws on an error status of 400 or
			// above, which lands in the catch and returns -1.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop stops on a read of 0 or less, which includes end of stream (-1).
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// A missing items array, or an item without id, throws and ends the fetch with -1;
			// items saved before that point stay saved.
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("section_id", sectionId);
				values.put("item_id", item.getString("id"));
				values.put("title", item.optString("title"));
				values.put("from_uri", item.optString("url"));
				values.put("brief", item.optString("brief"));
				values.put("icon_url", item.optString("icon", null));
				values.put("creator", item.optString("creator"));
				values.put("item_updated", item.optLong("updated"));
				values.put("top_news", item.optInt("top"));
				NewsDatabase.saveItem(values);
			}
			Intent intent = new Intent("com.mx.garralia.action.news.db.changed");
			intent.putExtra("sectionId", sectionId);
			// The server's total when it is present, otherwise the size of this reply, e.g. 12
			// items and no total gives 12.
			intent.putExtra("count", json.optInt("total", items.length()));
			BroadcastManager.getInstance().broadcast(intent);
			// Returns the number of items received rather than the total, so an empty reply gives
			// 0, which LoadNewsTask does not treat as an error.
			return items.length();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
