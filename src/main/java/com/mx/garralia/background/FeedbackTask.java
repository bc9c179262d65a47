/*
 * Background check for replies to the user's feedback. A first request returns the number of
 * waiting replies, and only a positive count leads to a second request that lists them as JSON.
 * Each listed reply whose msg_id is not yet in the current user's feedback table is inserted, so
 * running the task again adds no duplicates.
 */
package com.mx.garralia.background;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.braretro.UiTask;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.net.HttpClient;
import com.mx.melberio.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start-up check for replies to the user's feedback: asks the feedback server whether there are
 * replies (action=check answers their count) and stores the replies it lists (action=get) in the
 * feedback table.
 */
public final class FeedbackTask extends UiTask {
	final MxBrowserActivity activity;

	public FeedbackTask(MxBrowserActivity activity) {
		super(null, 8388636);
		this.activity = activity;
	}

	@Override
	protected final void execute2() {
		try {
			HttpClient httpClient = new HttpClient();
			String count = httpClient.get(AppConfig.getCheckUrl());
			// A null, blank or non-positive count stops before the second request. Non-numeric
			// text throws NumberFormatException, which the catch below absorbs.
			if (count == null || count.trim().length() == 0 || Integer.parseInt(count.trim()) <= 0) {
				return;
			}
			JSONArray replies = new JSONArray(httpClient.get(AppConfig.getGetUrl()));
			// Each user has their own database, named by the account manager.
			SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserDbName());
			for (int i = 0; i < replies.length(); i++) {
				JSONObject reply = replies.getJSONObject(i);
				// optString gives "" for a missing key, so a reply without msg_id is stored, and
				// later matched, under "".
				String msgId = reply.optString("msg_id");
				// Looks up msg_id first so replies already stored are skipped.
				Cursor cursor = db.query("feedback", DownloadProjection.FEEDBACK_PROJECTION, "msg_id=?",
						new String[] { msgId }, null, null, null);
				boolean exists = cursor.moveToFirst();
				cursor.close();
				if (!exists) {
					ContentValues values = new ContentValues();
					values.put("msg_id", msgId);
					values.put("reply_Date", reply.optString("reply_date"));
					values.put("feedback_content", reply.optString("feedback_content"));
					values.put("reply_content", reply.optString("reply_content"));
					db.insert("feedback", null, values);
				}
			}
		} catch (Exception e) {
			// Any network, JSON or database error ends the task, and replies inserted before the
			// error stay stored.
			e.printStackTrace();
		}
	}
}
